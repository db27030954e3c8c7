/*
 * Reacts to a forced-offline notification from IMCore by forwarding it to MessageDispatcher; the
 * Bundle's contents are not read.
 */
package nd.sdp.android.im.core.crossprocess.processor;

import android.content.Context;
import android.os.Bundle;

import nd.sdp.android.im.core.crossprocess.notification.BaseNotificationProcessor;
import nd.sdp.android.im.core.im.MessageDispatcher;

/**
 * 强制下线处理器<br/>
 */
public class ForceOfflineHandler extends BaseNotificationProcessor{

    /**
     * 构造函数<br/>
     *
     * @param pContext Service Context
     * @param pCode    服务端请求码
     */
    public ForceOfflineHandler(Context pContext, int pCode) {
        super(pContext, pCode);
    }

    /**
     * 处理强制下线包<br/>
     *
     * @param bundle 传入的数据包
     */
    @Override
    public void procNotification(Bundle bundle) {

        // Runs even when the bundle is null, since no data from it is needed.
        MessageDispatcher.instance.onForceOffLine();


    }
}
