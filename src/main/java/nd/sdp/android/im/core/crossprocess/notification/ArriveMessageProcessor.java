/*
 * Base for processors that turn an incoming cross-process arrival record into an SDPMessageImpl.
 * castMessage drops records that are null or belong to a uid other than the current SDK user, then
 * builds the message through MessageBuilder. When the build fails, it sends an ack with only the
 * time and inbox id, so the inbox entry is acknowledged but never delivered. A built message gets
 * its recall flag, origin, RECEIVED status and transport fields copied over before it is returned.
 */
package nd.sdp.android.im.core.crossprocess.notification;

import android.content.Context;

import com.nd.sdp.core.aidl.IArriveMessage;
import com.nd.smartcan.commons.util.logger.Logger;

import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.core.im.util2.MessageBuilder;
import nd.sdp.android.im.core.im.imCore.codec.manager.IMAckPoster;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.sdk.im.enumConst.MessageOrigin;
import nd.sdp.android.im.sdk.im.enumConst.MessageStatus;
import nd.sdp.android.im.sdk.im.enumConst.RecallFlag;

public abstract class ArriveMessageProcessor extends BaseNotificationProcessor {
    public ArriveMessageProcessor(Context context, int code) {
        super(context, code);
    }

    /**
     * Returns null both for a foreign record and for an unparseable one, so subclasses must check
     * for null before using the result.
     */
    protected SDPMessageImpl castMessage(IArriveMessage msg, MessageOrigin origin) {
        //过滤属于当前用户的消息
        if (msg == null || msg.getOwnerUid() != SdkContext.getUid()) {
            return null;
        }

        SDPMessageImpl message = MessageBuilder.buildMessage(
                msg.getContent(), msg.getSenderUri(), msg.getMsgId(), msg.getTime(),
                msg.getInboxMsgId(), msg.getConversationId(), msg.isRead(), msg.getConvType());
        if (message == null) {
            Logger.d("chatLog","castMessage error:"+ msg.getInboxMsgId()+","+msg.toString());
            //服务器下发了无效数据，ack掉收件夹
            SDPMessageImpl ackMessage = new SDPMessageImpl();
            ackMessage.setTime(msg.getTime());
            ackMessage.setInBoxMsgId(msg.getInboxMsgId());
            IMAckPoster.INSTANCE.ackMessage(ackMessage);
            return null;
        }

        // Only a recall record sets the flag; otherwise the message keeps whatever recall flag the
        // builder gave it.
        if (msg.isRecall()) {
            message.setRecallFlag(RecallFlag.RECALL_RECEIVED.getValue());
        }

        message.setPlatformType(msg.getPlatformType());
        message.setMessageOrigin(origin);
        message.setStatus(MessageStatus.RECEIVED);
        message.setMsgSeq(msg.getMsgSeq());
        message.setIsListen(msg.isListen());
        message.setQosFlag(msg.getQosFlag());

        return message;
    }
}
