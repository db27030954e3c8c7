package nd.sdp.android.im.sdk.im.observer;

import nd.sdp.android.im.sdk.im.enumConst.IMConnectionStatus;

/**
 * 连接监听接口
 * <p> 用于监听连接部分事件 </p>
 */
public interface ConnectionObserver extends MessageObserver{
    /**
     * 状态改变
     * @param state 状态
     */
    void onConnectionStatusChanged(IMConnectionStatus state);

    /**
     * 连接OK!!
     */
    void onConnected();
}
