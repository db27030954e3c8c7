/*
 * Third-party audio/video call message. The constructor sets the TEL content type and disables
 * storage, feedback and conversation display. newInstance puts the meeting address into the raw
 * body and chooses the QoS flag from isOffline.
 */
package nd.sdp.android.im.core.im.messageImpl;

import nd.sdp.android.im.sdk.im.enumConst.ContentType;

/**
 * 三方音视频消息: the body is the meeting address. Not stored, not shown in the conversation, sent without waiting for a result.
 */
public class TelMessageImpl extends SDPMessageImpl {

    public TelMessageImpl() {
        contentType = ContentType.TEL.getStringValue();
        isSaveDb = false;
        isNeedFeedback = false;
        isNeedShowInConversation = false;
    }

    /**
     * @param isOffline whether the server keeps it for receivers who are offline (QoS 0) or
     *                  delivers it only to those online (QoS 1)
     */
    public static TelMessageImpl newInstance(String text, boolean isOffline) {
        TelMessageImpl message = new TelMessageImpl();
        // The address travels only as the raw body; no separate field holds it.
        message.setRawMessage(text);
        message.mQosFlag = isOffline ? 0 : 1;
        return message;
    }
}
