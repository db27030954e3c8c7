/*
 * Publishes online-status results from IMCore. procNotification reads an IMOnlineInfo from
 * ONLINE_INFO and passes it to publishOnlineInfo. That method forwards it to
 * OnLineInfoPublishSubject only when it carries a non-empty uid.
 */
package nd.sdp.android.im.core.crossprocess.processor;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.nd.sdp.core.aidl.IMOnlineInfo;

import nd.sdp.android.im.core.crossprocess.notification.BaseNotificationProcessor;
import nd.sdp.android.im.core.im.publishSubject.OnLineInfoPublishSubject;

/**
 * 在线信息Handler<br/>
 */
public class OnlineInfoHandler extends BaseNotificationProcessor{

    /**
     * 构造函数<br/>
     *
     * @param pContext Service Context
     * @param pCode    服务端请求码
     */
    public OnlineInfoHandler(Context pContext, int pCode) {
        super(pContext, pCode);
    }

    /**
     * 处理在线状态消息<br/>
     * 调用publishOnlineInfo()发布消息<br/>
     *
     * @param bundle Intent中传入的数据包
     */
    @Override
    public void procNotification(Bundle bundle) {
        if (bundle != null) {
            IMOnlineInfo mOnlineInfo = bundle.getParcelable("ONLINE_INFO");
            // A Bundle without ONLINE_INFO yields null and is ignored.
            if(mOnlineInfo != null){
                publishOnlineInfo(mOnlineInfo);
            }
        }
    }

    /**
     * 调用OnLineInfoPublishSubject的onQueryOnlineStatusResult<br/>
     * uid为空时不发布<br/>
     *
     * @param info 在线信息
     * @see OnLineInfoPublishSubject#onQueryOnlineStatusResult(com.nd.sdp.core.aidl.IMOnlineInfo)
     */
    public void publishOnlineInfo(IMOnlineInfo info){
        // publishOnlineInfo is public and rechecks null itself, so direct callers get the same
        // filtering as procNotification.
        if(info != null){
            final String uid = info.uid;
            // An info whose uid is null or "" is dropped without any callback to subscribers.
            if(!TextUtils.isEmpty(uid)){
                OnLineInfoPublishSubject.INSTANCE.onQueryOnlineStatusResult(info);
            }
        }
    }
}
