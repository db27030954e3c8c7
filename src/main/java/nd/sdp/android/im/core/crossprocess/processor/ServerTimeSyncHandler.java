/*
 * Applies a server time sync from IMCore. procNotification reads POINT_ID and SERVER_TIME from the
 * Bundle and calls syncServerTime. That method updates ServerTimeManager, records the same time as
 * MessageCompleteManager's login time, then asks NoDisturbManager to sync.
 */
package nd.sdp.android.im.core.crossprocess.processor;

import android.content.Context;
import android.os.Bundle;

import nd.sdp.android.im.core.crossprocess.notification.BaseNotificationProcessor;
import nd.sdp.android.im.core.im.imCore.codec.ServerTimeManager;
import nd.sdp.android.im.core.im.imCore.messageComplete.MessageCompleteManager;
import nd.sdp.android.im.sdk.im.noDisturb.NoDisturbManager;

/**
 * 服务器同步时间回执消息处理器<br/>
 *
 */
public class ServerTimeSyncHandler extends BaseNotificationProcessor {
    /**
     * 构造器<br/>
     * 消息通知广播 处理器构造器<br/>
     *
     * @param pContext Service Context
     * @param pCode    服务端请求码
     */
    public ServerTimeSyncHandler(Context pContext, int pCode) {
        super(pContext, pCode);
    }

    /**
     * 处理服务器时间同步消息<br/>
     *
     * @param bundle 传入的数据包
     */
    @Override
    public void procNotification(Bundle bundle) {
        if (bundle != null) {
            long mPointID = bundle.getLong("POINT_ID");
            // Bundle.getLong returns 0 when a key is absent, so a missing SERVER_TIME is applied
            // as time 0.
            long mServerTime =bundle.getLong("SERVER_TIME");
             syncServerTime(mPointID, mServerTime);

        }
    }

    /**
     * 同步服务器时间<br/>
     *
     * @param pointID 时间点ID
     * @param lServerTime 服务器时间
     */
    public void syncServerTime(long pointID, long lServerTime) {
        //更新服务器时间
        ServerTimeManager.getInstance().updateServerTime(lServerTime);
        // The login time is taken from the server clock value just received, not from the device
        // clock.
        MessageCompleteManager.INSTANCE.setLoginTime(lServerTime);
        // Do-not-disturb sync runs last, after the server time has been updated.
        NoDisturbManager.INSTANCE.sync();

    }



}
