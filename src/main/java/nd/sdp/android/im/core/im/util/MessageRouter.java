/*
 * Routes each received message to the one place that handles it. onMessageReceived runs a fixed
 * chain: dispatch events, module events, custom and telephone events, self-sent copies already
 * stored, recalls already applied, then system notifications, acknowledging whatever it consumes.
 * Anything left gets a MessageEntity type from its group type, its existing conversation or an
 * assistant sender, and goes to the matching MessageReceiver. Messages without any of these are
 * parked in the unknown message pool. acknowledgeMessage records the inbox position before posting
 * the ack, and decodeMessage and parseHeaders turn raw content and header text into objects.
 */
package nd.sdp.android.im.core.im.util;

import android.text.TextUtils;
import android.util.Log;

import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;
import com.nd.smartcan.commons.util.logger.Logger;

import java.util.HashMap;
import java.util.Map;

import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.core.im.fileImpl.SDPFileImpl;
import nd.sdp.android.im.core.im.imCore.businessProcessor.BusinessProcessor;
import nd.sdp.android.im.core.im.imCore.businessProcessor.BusinessProcessorFactory;
import nd.sdp.android.im.core.im.imCore.codec.manager.IMAckPoster;
import nd.sdp.android.im.core.im.imCore.messageComplete.MessageCompleteManager;
import nd.sdp.android.im.core.im.imCore.messageParser.MessageParser;
import nd.sdp.android.im.core.im.imCore.messageParser.MessageParserFactory;
import nd.sdp.android.im.core.im.imCore.messageReceiver.MessageReceiver;
import nd.sdp.android.im.core.im.imCore.messageReceiver.MessageReceiverFactory;
import nd.sdp.android.im.core.im.messageImpl.BaseTransmitMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.ControlMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.CustomMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.DispatchMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.ModuleEventMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.PictureMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.SystemMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.TelMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.VideoMessageImpl;
import nd.sdp.android.im.core.im.messagePool.UnknownContactProcessor;
import nd.sdp.android.im.core.orm.message.MessageDbUtils;
import nd.sdp.android.im.core.utils.ExceptionReporter;
import nd.sdp.android.im.core.utils.LogUtils;
import nd.sdp.android.im.sdk.exception.IMException;
import nd.sdp.android.im.sdk.fileTransmit.UploadManager;
import nd.sdp.android.im.sdk.fileTransmit.UploadManagerFactory;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.ContentType;
import nd.sdp.android.im.sdk.im.enumConst.ControlType;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;
import nd.sdp.android.im.sdk.im.enumConst.MessageOrigin;
import nd.sdp.android.im.sdk.im.enumConst.RecallFlag;
import nd.sdp.android.im.sdk.im.enumConst.SystemNotify;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息路由类
 */
public final class MessageRouter {
	/**
	 * 判断当前消息是否为自己发自己且已经保存到本地数据库的消息
	 * @param pMessage
	 * @return true 如果当前消息是自己发的且保存到了本地，false 如果当前消息不是自己发的或者是自己
	 * 发的但是没有保存到本地
	 */
	public static boolean isSelfSentStored(SDPMessageImpl pMessage) {
		// 消息不是自己发给自己的
		if (pMessage == null) {
			// A null message counts as not stored.
			return false;
		}

		// Only messages the current user sent can duplicate a locally saved copy.
		if (!pMessage.isFromSelf()) {
			return false;
		}

		// 消息不是服务器返回的
		if (pMessage.getMessageOrigin() != MessageOrigin.ONLINE) {
			// Offline and completion messages are never treated as stored copies here and go on to
			// the later checks.
			return false;
		}

		// A control message that is neither a recall nor a shake goes on to the platform and
		// sequence checks below.
		if (pMessage instanceof ControlMessageImpl) {
			if (((ControlMessageImpl) pMessage).getControlType() == ControlType.RECALL_MESSAGE) {
				// 收回为自己发送，收回需处理
				return false;
			} else if(((ControlMessageImpl) pMessage).getControlType() == ControlType.SHAKING) {
                //窗口抖动作为特例 防止丢失抖动
                return true;
            }
		}

		// Platform type 3 counts as stored at once, without a database lookup.
		if (pMessage.getPlatformType() == 3) {
			return true;
		}

		// A zero msgSeq skips the lookup and gives false; otherwise a row with the same
		// conversation and msgSeq counts as stored.
		if (pMessage.getMsgSeq() != 0) {
			SDPMessageImpl message = MessageDbUtils.getMessageByMsgSeq(pMessage.getConversationId(),pMessage.getMsgSeq());
			if (message != null) {
				// 已经存储到数据库中
				return true;
			}
		}
		return false;
	}

	/**
	 * True if the message is already marked RECALL_RECEIVED, or if it is an offline or completion
	 * recall command whose target, looked up by msg_time, is missing or already recalled. Online
	 * recall commands give false, so normal routing handles them.
	 */
	public static boolean isRecallApplied(SDPMessageImpl pMessage) {
		if (pMessage.getRecallFlag() == RecallFlag.RECALL_RECEIVED.getValue()) {
			return true;
		}
		// 仅需处理离线消息的收回指令
		if (pMessage instanceof ControlMessageImpl) {
			if (((ControlMessageImpl) pMessage).getControlType() == ControlType.RECALL_MESSAGE) {
				MessageOrigin origin = pMessage.getMessageOrigin();
				if (origin == MessageOrigin.OFFLINE || origin == MessageOrigin.COMPLETE) {
					SDPMessageImpl message = findMessageByTime(pMessage);

					// For example, if the target row is gone or its flag is RECALL_SUCCESS, the
					// command needs no further work and is only acknowledged.
					return message == null
							|| message.getRecallFlag() == RecallFlag.RECALL_RECEIVED.getValue()
                            || message.getRecallFlag() == RecallFlag.RECALL_SUCCESS.getValue();
				}
			}
		}

		return false;
	}

	public static SDPMessageImpl findMessageByTime(SDPMessageImpl pMessage) {
		SDPMessageImpl message = null;
		try {
			// If msg_time is absent, optLong gives 0 and the lookup runs with time 0. If the raw
			// message is not JSON, null is returned, and isRecallApplied treats that as applied.
			JSONObject json = new JSONObject(pMessage.getRawMessage());
			long time = json.optLong("msg_time");

			message = MessageDbUtils.getMessageByTime(pMessage.getConversationId(), time);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return message;
	}

	/**
	 * Returns false for non-system messages, so routing continues. It returns true, meaning
	 * consumed, for an unknown notify, raw content that is not JSON, a notify with no business
	 * processor, or when handleSystemNotify returns false.
	 */
	public static boolean handleSystemMessage(SDPMessageImpl message) {
		if (message == null || (!(message instanceof SystemMessageImpl))) {
			return false;
		}

		SystemMessageImpl pMessage = (SystemMessageImpl) message;

		SystemNotify notify = pMessage.getSystemNotify();
		if (notify == null) {
			LogUtils.warn("chatLog", "receive an unknown system message:"+pMessage.getRawMessage());
			return true;
		}

		JSONObject data = null;
		boolean isFromMessageComplete = false;
		// Completion messages skip both onSystemMessage callbacks below but still reach
		// handleSystemNotify.
		if (pMessage.getMessageOrigin() == MessageOrigin.COMPLETE)
		{
			isFromMessageComplete = true;
		}
		try {
			data = new JSONObject(pMessage.getRawMessage());
		} catch (JSONException je) {
			je.printStackTrace();
			Logger.e("chatLog", "system message content is not a json:"+pMessage.getRawMessage());
			ExceptionReporter.report(new IMException("system message content is not a json:"+pMessage.getRawMessage()));
			return true;
		}

		if (!isFromMessageComplete)
		{
			BusinessProcessorFactory.instance.getIMProcessor().onSystemMessage(pMessage);
		}

		BusinessProcessor processor = BusinessProcessorFactory.instance.getBusinessProcessor(notify);
		if (processor == null)
		{
			LogUtils.warn("chatLog", "receive an unknown business processor system message:"+pMessage.getRawMessage());
			return true;
		}

		// The negated handleSystemNotify result is returned: true from the processor keeps the
		// message in normal routing.
		if (!isFromMessageComplete)
		{
			processor.onSystemMessage(pMessage);
		}
		// 业务处理器返回true时，消息不在此处结束处理
		return !processor.handleSystemNotify(notify, data);
	}

	/**
	 * 解析消息头
	 */
	public static Map<String,String> parseHeaders(String params)
	{
		// A null input gives an empty map.
		Map<String,String> result = new HashMap<String,String>();
		if (params != null) {
			// Each CRLF line is split at its first colon. "a: b:c" gives a="b:c". A line "x:"
			// splits into one part and is skipped, while "x: " keeps x with an empty value. A
			// later duplicate key overwrites an earlier one.
			String[] tmpPa = params.split("\r\n");
			for (String tmp : tmpPa) {
				String[] headerTmp = tmp.split(":");
				if(headerTmp.length < 2){
					continue;
				}
				int index = tmp.indexOf(":");
				String key = tmp.substring(0, index).trim();
				if(key.equals(""))
				{
					continue;
				}
				String value = tmp.substring(index + 1).trim();

				result.put(key, value);
			}
		}
		return result;
	}

	/**
	 * The order matters: each handler that returns true ends routing. Module and custom handlers
	 * acknowledge inside themselves, so they return without acknowledging here.
	 */
	public static void onMessageReceived(SDPMessageImpl message)
	{
		if (message != null) {
			Log.d("chatLog", "onMessageReceived:conversationId:" + message.getConversationId() + ",inboxId:" + message.getInboxMsgId() + ",currentUri:" + SdkContext.getUidString() + ",msgId:" + message.getMsgId() + ",origin:" + message.getMessageOrigin() + ",contentType:" + message.getContentType());

			//如果是分发型消息，触发事件并直接返回
			if (handleDispatchEvent(message)) {
				acknowledgeMessage(message);
				return;
			}
			//确定是否需要特殊处理的消息
			if(handleModuleEvent(message)) {
				return;
			} else if(handleCustomEvent(message))
			{
				return;
			} else if (isSelfSentStored(message)) {
				//自己发送状态为成功的消息
				acknowledgeMessage(message);
				return;
			}
			//处理消息永久收回
			if(isRecallApplied(message))
            {
                acknowledgeMessage(message);
				return;
			}
            //处理系统消息
            if (handleSystemMessage(message)) {
                acknowledgeMessage(message);
                return;
            }

			// conversation stays null for group messages, and that null is what the receiver gets.
			MessageEntity type = null;
			Conversation conversation = null;
			EntityGroupType entityGroupType = message.getEntityGroupType();
			if(entityGroupType == EntityGroupType.GROUP)
			{
				type = MessageEntity.GROUP;
			}
			else
			{
				// For non-group messages, an existing conversation gives the type. Otherwise an
				// assistant type for the sender is tried.
				conversation = IMSDKInstanceHolder.INSTANCE.getConversationManager().getConversation(message.getConversationId());
				if (conversation != null)
				{
					// 会话已经存在，则往会话中写入消息
					type = MessageEntity.getType(conversation.getConversationId(), false);
				}
				else
				{
					// 会话还未创建，没有查到判定为未知实体消息
					type = MessageEntity.getAssistant(message.getSender());
					// Without a type the message cannot be delivered yet. The P2P entity group is
					// requested and the message is parked in the pool.
					if (type == null) {
						// 如果是未知实体消息，加入待处理消息池中
						UnknownContactProcessor.INSTANCE.doRequestP2PEntityGroup(message.getConversationId());
						IMSDKInstanceHolder.INSTANCE.getUnknownMessagePool().add(message);
						// The conversation may have come since it was looked up, and its pool been replayed.
						if (IMSDKInstanceHolder.INSTANCE.getConversationManager().getConversation(message.getConversationId()) != null) {
							IMSDKInstanceHolder.INSTANCE.getUnknownMessagePool().process(message.getConversationId());
						}
					}
				}
			}

			// A null type means the message was parked, so nothing more happens now.
			if (type != null)
			{
				if (message.isFromSelf()) {
					//自己发的消息直接置为已读
					message.setRead(true);
				}
				MessageReceiver messageRecaiver = MessageReceiverFactory.INSTANCE.getMessageReceiver(type);
				// If no receiver is registered for the type, the message is dropped without
				// acknowledgement.
				if (messageRecaiver != null) {
					messageRecaiver.onReceive(message, conversation);
				}
			}

		}
	}

	/**
	 * The message is acknowledged before the app event is raised with its event name and params.
	 */
	private static boolean handleModuleEvent(SDPMessageImpl message)
    {
		boolean result = false;
        if(message instanceof ModuleEventMessageImpl)
        {
			acknowledgeMessage(message);

			String eventName = ((ModuleEventMessageImpl)message).getEventName();
			MapScriptable<String, String> params = ((ModuleEventMessageImpl)message).getParam();
			AppFactory.instance().triggerEvent(SdkContext.getAppContext(), eventName, params);
			result = true;
        }

		return result;
    }

	/**
	 * Works like handleModuleEvent, but for dispatch messages.
	 */
	private static boolean handleDispatchEvent(SDPMessageImpl message)
	{
		boolean result = false;
		if(message instanceof DispatchMessageImpl)
		{
			acknowledgeMessage(message);

			String eventName = ((DispatchMessageImpl)message).getEventName();
			MapScriptable<String, String> params = ((DispatchMessageImpl)message).getParam();
			AppFactory.instance().triggerEvent(SdkContext.getAppContext(), eventName, params);
			result = true;
		}

		return result;
	}

	private static boolean handleCustomEvent(SDPMessageImpl message)
    {
        // result starts true and is cleared only in the final branch. The CNF group type is tested
        // first, so a CNF message that is also a TelMessageImpl raises receive_customIMMessage.
        // Both events carry the raw message under "msg".
        boolean result = true;
		if (message.getEntityGroupType() == EntityGroupType.CNF)
        {
            acknowledgeMessage(message);
            String eventName = "receive_customIMMessage";
            MapScriptable<String, String> msgs = new MapScriptable<String, String>();
            msgs.put("msg", message.getRawMessage());

            AppFactory.instance().triggerEvent(SdkContext.getAppContext(), eventName, msgs);
        }
        else if (message instanceof TelMessageImpl) {
            acknowledgeMessage(message);
            String eventName = "receive_tel_message";
            MapScriptable<String, String> msgs = new MapScriptable<String, String>();
            msgs.put("msg", message.getRawMessage());

            AppFactory.instance().triggerEvent(SdkContext.getAppContext(), eventName, msgs);
        }
        else {
            result = false;
        }

		return result;
    }

	public static void acknowledgeMessage(SDPMessageImpl message)
	{
        // The inbox position is saved before the ack is posted.
        saveInboxPosition(message);
        IMAckPoster.INSTANCE.ackMessage(message);
	}

    public static void saveInboxPosition(SDPMessageImpl pMessage)
    {
        long inboxId = pMessage.getInboxMsgId();
        // Only a positive inbox id is saved, together with the message time. A zero or negative id
        // still gets the ack.
        if (inboxId > 0)
        {
            MessageCompleteManager.INSTANCE.saveInboxData(inboxId, pMessage.getTime());
        }
    }

	/**
	 * Detaches the message's file from its conversation's upload manager: for transmit messages it
	 * removes the listener, then cancels the upload and drops its info, both keyed by file path.
	 * It returns early for a null message, an empty conversation id or no upload file.
	 */
	public static void registerUpload(SDPMessageImpl message) {
		if (message == null || TextUtils.isEmpty(message.getConversationId())) {
			return;
		}

		SDPFileImpl file = message.getUploadFile();
        if (file == null) {
            return;
        }

        UploadManager manager = UploadManagerFactory.INSTANCE.getUploadManager(message.getConversationId());
        if (message instanceof BaseTransmitMessageImpl) {
            manager.removeUploadListener((BaseTransmitMessageImpl) message);
        }
        manager.cancel(file.getPath());
        manager.removeUploadInfo(file.getPath());
    }

	public static boolean isNonBurnMedia(SDPMessageImpl message) {
		// True only for non-burn pictures and videos. Null and every other type give false.
		return message != null && (message instanceof PictureMessageImpl || message instanceof VideoMessageImpl) && !message.isBurn();
	}

    /**
     * 处理接收消息转为对应消息对象
     * @param message
     * @return 转为SDPMessageImpl对象
     */
    public final static SDPMessageImpl decodeMessage(SDPMessageImpl message){
        SDPMessageImpl sdpMessageImpl = null;

        // do-while(false) lets each break skip to the return with null: a null message, empty raw
        // content, or a parser that returns null.
        do{
            //消息为空
            if(null == message){
                break;
            }
            if(TextUtils.isEmpty(message.getRawMessage())){
                break;
            }

            String contentType = message.getContentType();
            // An empty content type is parsed as RICH.
            if(TextUtils.isEmpty(contentType)){
                contentType = ContentType.RICH.getStringValue();
            }
            MessageParser messageParser = MessageParserFactory.instance.getParser(contentType);
            if(null != messageParser){
                //消息体解析
                sdpMessageImpl = messageParser.parse(message.getRawMessage());
                if(null == sdpMessageImpl){
                    break;
                }
            }else{
                //没有对应解析器时转为自定义消息
                sdpMessageImpl = new CustomMessageImpl();
            }
            // Reached only with a non-null result: either parsed content or a CustomMessageImpl
            // when no parser matches the content type. unpackMessage is then applied with the
            // incoming message.
            sdpMessageImpl.unpackMessage(message);
        }while(false);

        return sdpMessageImpl;
    }
}
