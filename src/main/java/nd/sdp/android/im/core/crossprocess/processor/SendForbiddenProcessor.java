/*
 * Handles a notification that a message may not be sent. The original message is recovered from
 * the bundle, marked SEND_FORBIDDEN and removed from the shared cache.
 */
package nd.sdp.android.im.core.crossprocess.processor;

import android.content.Context;
import android.os.Bundle;

import com.nd.sdp.core.aidl.IMessage;

import nd.sdp.android.im.core.crossprocess.notification.CachedMessageProcessor;
import nd.sdp.android.im.core.im.imCore.codec.manager.MessageCache;
import nd.sdp.android.im.sdk.im.enumConst.MessageStatus;

/**
 * 消息禁止发送
 */
public class SendForbiddenProcessor extends CachedMessageProcessor {

    public SendForbiddenProcessor(Context pContext, MessageCache pCache, int pCode) {
        super(pContext, pCache, pCode);
    }

    @Override
    public void procNotification(Bundle bundle) {
        IMessage message = getOriginMessage(bundle);
        if (message != null) {
            markSendForbidden(message);
            cache.removeMessage(message);
        }
    }

    /**
     * Has no null check of its own; procNotification only calls it with a non-null message.
     */
    public void markSendForbidden(IMessage pMessage) {
        updateMessageStatus(pMessage, MessageStatus.SEND_FORBIDDEN);
    }
}
