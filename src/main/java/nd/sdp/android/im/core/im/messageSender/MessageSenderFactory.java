/*
 * Maps content-type strings to sender strategies, built once in the enum constructor. Several
 * types share one sender instance, so each strategy object serves all messages of its types.
 * getMessageSender looks up a type by exact string and falls back to DefaultMessageSender.
 */
package nd.sdp.android.im.core.im.messageSender;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import nd.sdp.android.im.core.im.messageSender.strategy.AssociateMessageSender;
import nd.sdp.android.im.core.im.messageSender.strategy.DefaultMessageSender;
import nd.sdp.android.im.core.im.messageSender.strategy.NoFeedbackMessageSender;
import nd.sdp.android.im.core.im.messageSender.strategy.ShakeMessageSender;
import nd.sdp.android.im.core.im.messageSender.strategy.TransmitMessageSender;
import nd.sdp.android.im.sdk.im.enumConst.ContentType;
import nd.sdp.android.im.sdk.im.enumConst.ControlType;

/**
 * 消息发送策略工厂，根据内容类型创建不同的消息发送策略
 */
public enum MessageSenderFactory {
	INSTANCE;

	/**
	 * Keyed by content-type string; filled only in the constructor and only read afterwards.
	 */
	private Map<String, MessageSender> mSenderMap;
	//默认消息发送策略
	private DefaultMessageSender mDefaultMessageSender;

	MessageSenderFactory(){
		mSenderMap = new HashMap<>();
		mDefaultMessageSender = new DefaultMessageSender();

		//控制消息等无需回执的消息
		NoFeedbackMessageSender noNeedFeedBackMessageSender = new NoFeedbackMessageSender();
		mSenderMap.put(ContentType.CONTROL.getStringValue(), noNeedFeedBackMessageSender);

		mSenderMap.put(ContentType.SYNC.getStringValue(), noNeedFeedBackMessageSender);
		mSenderMap.put(ContentType.DISPATCH_EVENT.getStringValue(), noNeedFeedBackMessageSender);
		mSenderMap.put(ContentType.MODULE_EVENT.getStringValue(), noNeedFeedBackMessageSender);
		mSenderMap.put(ContentType.TEL.getStringValue(), noNeedFeedBackMessageSender);


		//震动消息
		mSenderMap.put(ContentType.CONTROL.getStringValue() + "_" + ControlType.SHAKING.toString(),
				new ShakeMessageSender());

		//流媒体消息
		TransmitMessageSender transmitMessageSender = new TransmitMessageSender();
		// Burn-after-read variants are keyed by literal strings and share the transmit sender with
		// their plain types.
		mSenderMap.put(ContentType.AUDIO.getStringValue(), transmitMessageSender);
		mSenderMap.put("audio-burn/xml", transmitMessageSender);

		mSenderMap.put(ContentType.VIDEO.getStringValue(), transmitMessageSender);
		mSenderMap.put("video-burnAfterRead/xml", transmitMessageSender);

		mSenderMap.put(ContentType.PICTURE.getStringValue(), transmitMessageSender);
		mSenderMap.put("img-burnAfterRead/xml", transmitMessageSender);

		mSenderMap.put(ContentType.FILE.getStringValue(), transmitMessageSender);

		mSenderMap.put(ContentType.LINK.getStringValue(), transmitMessageSender);

		//关联消息
		mSenderMap.put(ContentType.ASSOCIATE.getStringValue(), new AssociateMessageSender());

	}

	/**
	 * Never returns null: a null or unmapped type gives the default sender. A shake message is
	 * found only under the combined key of the control content type, "_" and SHAKING; a plain
	 * control key gives the no-feedback sender.
	 */
	@NonNull
	public MessageSender getMessageSender(String contentType){
		MessageSender result;
		if(contentType == null){
			result = mDefaultMessageSender;
		}else{
			result = mSenderMap.get(contentType);
			if(result == null){
				result = mDefaultMessageSender;
			}
		}

		return result;
	}
}
