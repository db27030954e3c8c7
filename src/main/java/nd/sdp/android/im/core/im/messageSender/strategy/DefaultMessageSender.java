/*
 * Fallback strategy: marks the message as sending, packs and saves it, hands it to the core
 * operator and notifies listeners, all on the caller's thread. Later status comes from the core
 * operator through SendStatusMapper.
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

public class DefaultMessageSender implements MessageSender {

	@Override
	public void send(@NonNull SDPMessageImpl pSendMessage, @NonNull ConversationImpl pConversation) {

		// Set before the save, so the stored row already reads SEND_SENDING.
		pSendMessage.setStatus(MessageStatus.SEND_SENDING);

		//保存之前打包消息
		pSendMessage.packMessage();

		//保存消息到数据库
		MessageDbUtils.saveMessage(pSendMessage);

		//最终发送给SDK
		_IMManager.instance.getCoreOperator().sendMessage(pSendMessage);

		//发送消息回调
		MessageDispatcher.instance.onMessageSend(pSendMessage, pConversation);
	}

	@Override
	public MessageStatus getStatus(SDPMessageImpl message){
		return SendStatusMapper.toMessageStatus(message.getLocalMsgID());
	}
}
