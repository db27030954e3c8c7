/*
 * Sends shake messages without waiting for a receipt: the status is set to success before the
 * message is saved and handed to the core operator, and getStatus always answers success.
 */
package nd.sdp.android.im.core.im.messageSender.strategy;

import android.support.annotation.NonNull;

import nd.sdp.android.im.core.im.MessageDispatcher;
import nd.sdp.android.im.core.im.conversation.ConversationImpl;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.im.messageSender.MessageSender;
import nd.sdp.android.im.core.orm.message.MessageDbUtils;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.enumConst.MessageStatus;

/**
 * 震动消息发送类，直接发送，不经过回执确认
 */
public class ShakeMessageSender implements MessageSender {
    @Override
    public void send(@NonNull SDPMessageImpl pSendMessage, @NonNull ConversationImpl pConversation) {
        // Packing comes before the save, so the stored row holds the packed content.
        pSendMessage.packMessage();
        // 震动消息无需回执，直接返回发送成功
        pSendMessage.setStatus(MessageStatus.SEND_SUCCESS);
        //入库
        MessageDbUtils.saveMessage(pSendMessage);
        //将消息告知SDK
        _IMManager.instance.getCoreOperator().sendMessage(pSendMessage);
        //发送消息回调
        MessageDispatcher.instance.onMessageSend(pSendMessage, pConversation);
    }

    @Override
    public MessageStatus getStatus(SDPMessageImpl message) {
        return MessageStatus.SEND_SUCCESS;
    }
}
