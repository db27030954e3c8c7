package nd.sdp.android.im.core.crossprocess.processor;

import android.content.Context;
import android.os.Bundle;

import com.nd.sdp.core.aidl.IMessage;

import nd.sdp.android.im.core.crossprocess.notification.RecallProcessor;
import nd.sdp.android.im.core.im.imCore.codec.manager.MessageCache;

/**
 * 消息撤回失败处理器<br/>
 *
 */
public class RecallMessageFailedHandler extends RecallProcessor {
    /**
     * 构造器<br/>
     * 消息通知广播 处理器构造器<br/>
     *
     * @param pContext Service Context
     * @param pCache 消息缓存管理器
     * @param pCode    服务端请求码
     */
    public RecallMessageFailedHandler(Context pContext, MessageCache pCache, int pCode) {
        super(pContext, pCache, pCode);
    }

    /**
     * 处理消息撤回失败消息<br/>
     *
     * @param bundle 传入的数据包
     */
    @Override
    public void procNotification(Bundle bundle) {

        IMessage originMsg = getOriginMessage(bundle);
        // If the original message cannot be resolved, nothing is reported and the cache is left as
        // is.
        if (originMsg != null) {
            handleRecallFailed(originMsg);
            // The cache entry is dropped only after the failure result has been dispatched.
            cache.removeMessage(originMsg);
        }
    }

    /**
     * 处理消息撤回失败<br/>
     *
     * @param msg 返回的消息
     */
    public void handleRecallFailed(IMessage msg) {
        // A fixed result key is used here, not error text from the bundle.
        this.handleRecallResult(msg, "IMCORE/DISP_RECALL_MSG_FAILED");
    }
}
