/*
 * Base for processors that complete a recall request the app sent. handleRecallResult takes the
 * original message and the error text, and applyRecallError turns that text into a recall flag. On
 * success the message is saved, its media entry is removed from the picture store when
 * MessageRouter reports non-burn media, and it is registered with MessageRouter. Whatever the
 * outcome, the message becomes the conversation's last message and MessageDispatcher is told of
 * the recall.
 */
package nd.sdp.android.im.core.crossprocess.notification;

import android.content.Context;
import android.text.TextUtils;

import com.nd.sdp.core.aidl.IMessage;
import com.nd.smartcan.commons.util.logger.Logger;

import nd.sdp.android.im.core.im.MessageDispatcher;
import nd.sdp.android.im.core.im.conversation.ConversationImpl;
import nd.sdp.android.im.core.im.util.MessageRouter;
import nd.sdp.android.im.core.im.imCore.codec.manager.MessageCache;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.orm.message.MessageDbUtils;
import nd.sdp.android.im.core.orm.message.PictureDao;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.RecallFlag;

/**
 * 消息撤回相关回调处理
 */

public abstract class RecallProcessor extends CachedMessageProcessor {

	public RecallProcessor(Context pContext, MessageCache pCache, int pCode) {
		super(pContext, pCache, pCode);
	}

	protected void handleRecallResult(IMessage msg, String strErrMsg) {
		// Messages that are not SDPMessageImpl, or whose conversation is not loaded, are dropped
		// with nothing saved or dispatched.
		if (msg == null || !(msg instanceof SDPMessageImpl)) {
			return;
		}

		Conversation conversation = _IMManager.instance.getConversation(msg.getConversationId());
		if (conversation == null) {
			return;
		}

		SDPMessageImpl message = (SDPMessageImpl) msg;
		applyRecallError(message, strErrMsg);
		// Only success is written to the database; timeout and failure flags stay in memory but
		// are still dispatched below.
		if (message.getRecallFlag() == RecallFlag.RECALL_SUCCESS.getValue()) {
			MessageDbUtils.saveMessage(message);
			if (MessageRouter.isNonBurnMedia(message)) {
				PictureDao.deleteKeyMessage(message, message.getConversationId(), true);
			}

			MessageRouter.registerUpload(message);
		}

		((ConversationImpl) conversation).setLastMessage(message);
		MessageDispatcher.instance.onMessageRecalled(message);
	}

	protected void applyRecallError(SDPMessageImpl message, String strErrorMessage) {
		// Null or empty text means success, and the two IMCORE codes map to timeout and failure,
		// matched without case. Any other text also counts as success; e.g. "IMCORE/OTHER" is only
		// logged and sets RECALL_SUCCESS.
		if(TextUtils.isEmpty(strErrorMessage)){
            Logger.d("chatDebug", "invokeCallBackWithErrorMessage:null error message:"+message.getMsgId());
			message.setRecallFlag(RecallFlag.RECALL_SUCCESS.getValue());
		} else if ("IMCORE/DISP_RECALL_MSG_TIMEOUT".equalsIgnoreCase(strErrorMessage)) {
            Logger.d("chatDebug", "invokeCallBackWithErrorMessage:DISP_RECALL_MSG_TIMEOUT:"+message.getMsgId());
			message.setRecallFlag(RecallFlag.RECALL_TIMEOUT.getValue());
		} else if ("IMCORE/DISP_RECALL_MSG_FAILED".equalsIgnoreCase(strErrorMessage)) {
            Logger.d("chatDebug", "invokeCallBackWithErrorMessage:DISP_RECALL_MSG_FAILED:"+message.getMsgId());
			message.setRecallFlag(RecallFlag.RECALL_FAILED.getValue());
		} else {
            Logger.d("chatDebug", "invokeCallBackWithErrorMessage:"+strErrorMessage+":"+message.getMsgId());
			message.setRecallFlag(RecallFlag.RECALL_SUCCESS.getValue());
		}
	}

}
