/*
 * Handles IMCore's report that a message failed. It recovers the original message from the Bundle,
 * passes the ERR_MSG text to the recall-result handling it inherits, then drops the message from
 * the cache.
 */
package nd.sdp.android.im.core.crossprocess.processor;

import android.content.Context;
import android.os.Bundle;

import com.nd.sdp.core.aidl.IMessage;

import nd.sdp.android.im.core.crossprocess.notification.RecallProcessor;
import nd.sdp.android.im.core.im.imCore.codec.manager.MessageCache;

/**
 * 消息错误处理器<br/>
 *
 */
public class MessageErrorHandler extends RecallProcessor {
    /**
     * 构造器<br/>
     * 消息通知广播 处理器构造器<br/>
     *
     * @param pContext Service Context
     * @param pCache 消息缓存管理器
     * @param pCode    服务端请求码
     */
    public MessageErrorHandler(Context pContext, MessageCache pCache, int pCode) {
        super(pContext, pCache, pCode);
    }

    /**
     * 处理消息错误通知<br/>
     *
     * @param bundle 传入的数据包
     */
    @Override
    public void procNotification(Bundle bundle) {
        if (bundle != null) {
            IMessage originMsg = getOriginMessage(bundle);
            String strErrorMsg = bundle.getString("ERR_MSG");
            this.handleRecallResult(originMsg, strErrorMsg);
            // Removal comes after the result is handled, so the cached message is still present
            // while handleRecallResult runs.
            cache.removeMessage(originMsg);
        }
    }
}
