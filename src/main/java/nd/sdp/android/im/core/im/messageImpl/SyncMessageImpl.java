/*
 * Sync message built through newInstance. The constructor fixes the SYNC content type and turns
 * off saving, feedback and conversation display. The factory then sets the raw body and picks the
 * QoS flag from isOffline.
 */
package nd.sdp.android.im.core.im.messageImpl;

import nd.sdp.android.im.sdk.im.enumConst.ContentType;

/**
 * 同步消息: a body that the user's other clients take up. Not stored, not shown in the conversation, sent without waiting for a result.
 */
public class SyncMessageImpl extends SDPMessageImpl {

    public SyncMessageImpl() {
        contentType = ContentType.SYNC.getStringValue();
        // These flags are set in the constructor, so an instance made with new behaves the same as
        // one from newInstance.
        isSaveDb = false;
        isNeedFeedback = false;
        isNeedShowInConversation = false;
    }

    /**
     * @param isOffline whether the server keeps it for receivers who are offline (QoS 0) or
     *                  delivers it only to those online (QoS 1)
     */
    public static SyncMessageImpl newInstance(String text, boolean isOffline) {
        SyncMessageImpl message = new SyncMessageImpl();
        message.setRawMessage(text);
        // Example: newInstance(text, true) leaves mQosFlag 0, while newInstance(text, false) sets
        // 1.
        message.mQosFlag = isOffline ? 0 : 1;
        return message;
    }
}
