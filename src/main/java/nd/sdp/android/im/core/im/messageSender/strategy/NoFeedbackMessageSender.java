/*
 * Sends control, sync, event and tel messages that expect no receipt. A shake control message is
 * packed, marked successful, saved and dispatched. Any other message goes to the core operator
 * unsaved and without a listener callback, and only when its conversation has an id.
 */
package nd.sdp.android.im.core.im.messageSender.strategy;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import nd.sdp.android.im.core.im.MessageDispatcher;
import nd.sdp.android.im.core.im.conversation.ConversationImpl;
import nd.sdp.android.im.core.im.messageImpl.ControlMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.im.messageSender.MessageSender;
import nd.sdp.android.im.core.orm.message.MessageDbUtils;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.enumConst.ControlType;
import nd.sdp.android.im.sdk.im.enumConst.MessageStatus;

/**
 * 无需回执的消息发送类
 */
public class NoFeedbackMessageSender implements MessageSender {
    @Override
    public void send(@NonNull SDPMessageImpl pSendMessage, @NonNull ConversationImpl pConversation) {
        //特殊处理震动消息，直接发送
        if (pSendMessage instanceof ControlMessageImpl &&
                (((ControlMessageImpl) pSendMessage).getControlType() == ControlType.SHAKING)) {
            pSendMessage.packMessage();
            // 震动消息无需回执，直接返回发送成功
            pSendMessage.setStatus(MessageStatus.SEND_SUCCESS);
            //入库
            MessageDbUtils.saveMessage(pSendMessage);
            //将消息告知SDK
            _IMManager.instance.getCoreOperator().sendMessage(pSendMessage);
            //发送消息回调
            MessageDispatcher.instance.onMessageSend(pSendMessage, pConversation);
        } else if(!TextUtils.isEmpty(pConversation.getBean().getConversationId())){
            //会话ID不为空时才发送，这里不存库
            _IMManager.instance.getCoreOperator().sendMessage(pSendMessage);
        }
    }

    /**
     * Reports SEND_SENDING for every message without consulting the core operator.
     */
    @Override
    public MessageStatus getStatus(SDPMessageImpl message) {
        return MessageStatus.SEND_SENDING;
    }
}
