package nd.sdp.android.im.sdk.friend;

/**
 * 黑名单监听.
 */
public interface BlackListListener {
    /**
     * 初始化完成
     */
    void onInited();

    /**
     * 添加到黑名单
     *
     * @param pId userId 联系人userId
     */
    void onAddBlackList(String pId);

    /**
     * 从黑名单中移除
     *
     * @param pId userId 联系人Id
     */
    void onRemoveBlackList(String pId);
}
