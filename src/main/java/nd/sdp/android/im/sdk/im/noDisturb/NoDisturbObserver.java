package nd.sdp.android.im.sdk.im.noDisturb;

/**
 * 免打扰观察接口
 */
public interface NoDisturbObserver {
    /**
     * 免打扰列表变化
     * @param convid
     */
    void onNoDisturbStatusChanged(String convid,boolean noDisturb);
}
