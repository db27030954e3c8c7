/*
 * Sends an official account a menu choice as a name and an event key. newInstance sets both and
 * packs them into the body through the parser of PSP_EVENT. Unlike the other event messages,
 * isNeedFeedback keeps its default of true.
 */
package nd.sdp.android.im.core.im.messageImpl;

import nd.sdp.android.im.core.orm.frame.annotation.Transient;
import nd.sdp.android.im.sdk.im.enumConst.ContentType;
import nd.sdp.android.im.sdk.im.message.IEventMessage;

/**
 * 服务号菜单响应消息: tells an official account which menu item (name, event key) was chosen.
 * Not stored and not shown in the conversation.
 */
public class PspEventMessageImpl extends SDPMessageImpl implements IEventMessage {

    @Transient
    private String mName;

    @Transient
    private String mEventKey;

    public PspEventMessageImpl() {
        contentType = ContentType.PSP_EVENT.getStringValue();
        isSaveDb = false;
        isNeedShowInConversation = false;
    }

    public static PspEventMessageImpl newInstance(String name, String eventKey) {
        PspEventMessageImpl message = new PspEventMessageImpl();
        message.mName = name;
        message.mEventKey = eventKey;
        // Packed after both fields are set, so the body holds them; the getters read the fields,
        // not the body.
        message.packMessage();
        return message;
    }

    public String getName() {
        return mName;
    }

    public String getEventKey() {
        return mEventKey;
    }
}
