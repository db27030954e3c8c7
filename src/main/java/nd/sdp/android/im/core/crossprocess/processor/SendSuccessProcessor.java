/*
 * Handles a send success reported by the service. The original message is recovered from the
 * bundle and stamped with the server's message ID and time from "MSG_ID" and "MSG_TIME". It is
 * marked SEND_SUCCESS and then removed from the shared cache.
 */
package nd.sdp.android.im.core.crossprocess.processor;

import android.content.Context;
import android.os.Bundle;

import com.nd.sdp.core.aidl.IMessage;

import nd.sdp.android.im.core.crossprocess.notification.CachedMessageProcessor;
import nd.sdp.android.im.core.im.imCore.codec.manager.MessageCache;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.sdk.im.enumConst.MessageStatus;

/**
 * 处理发送成功状态回调
 */
public class SendSuccessProcessor extends CachedMessageProcessor {

    public SendSuccessProcessor(Context pContext, MessageCache pCache, int pCode) {
        super(pContext, pCache, pCode);
    }

    @Override
    public void procNotification(Bundle bundle) {
        IMessage originMessage = getOriginMessage(bundle);
        if (originMessage != null) {
            // Both values default to 0 when their key is absent.
            long lMsgID = bundle.getLong("MSG_ID", 0);
            long lMsgTime = bundle.getLong("MSG_TIME", 0);
            markSendSuccess(originMessage, lMsgID, lMsgTime);

            // The message leaves the cache even when markSendSuccess changed nothing.
            cache.removeMessage(originMessage);
        }
    }

    public void markSendSuccess(IMessage pMessage, long msgID, long time) {
        // Only SDPMessageImpl instances that need feedback are updated; others are left as they
        // were. The ID and time are set before the status update, so the update sees the server
        // values.
        if (pMessage != null && (pMessage instanceof SDPMessageImpl) && pMessage.isNeedFeedback()) {
            ((SDPMessageImpl) pMessage).setMsgId(msgID);
            ((SDPMessageImpl) pMessage).setTime(time);

            updateMessageStatus(pMessage, MessageStatus.SEND_SUCCESS);
        }
    }
}
