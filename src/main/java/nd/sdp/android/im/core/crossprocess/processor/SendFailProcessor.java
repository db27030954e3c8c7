/*
 * Handles a send failure reported by the service. The original message is recovered from the
 * bundle through the base class, its status is set to SEND_FAIL, and it is removed from the shared
 * cache.
 */
package nd.sdp.android.im.core.crossprocess.processor;

import android.content.Context;
import android.os.Bundle;

import com.nd.sdp.core.aidl.IMessage;

import nd.sdp.android.im.core.crossprocess.notification.CachedMessageProcessor;
import nd.sdp.android.im.core.im.imCore.codec.manager.MessageCache;
import nd.sdp.android.im.sdk.im.enumConst.MessageStatus;

/**
 * 处理消息发送失败通知
 */
public class SendFailProcessor extends CachedMessageProcessor {

    public SendFailProcessor(Context pContext, MessageCache pCache, int pCode) {
        super(pContext, pCache, pCode);
    }

    @Override
    public void procNotification(Bundle bundle) {
        IMessage message = getOriginMessage(bundle);
        // When no original message is found, nothing is updated and the cache is left untouched.
        if (message != null) {
            markSendFailed(message);
            cache.removeMessage(message);
        }
    }

    private void markSendFailed(IMessage pMessage) {
        if (pMessage != null) {
            updateMessageStatus(pMessage, MessageStatus.SEND_FAIL);
        }
    }
}
