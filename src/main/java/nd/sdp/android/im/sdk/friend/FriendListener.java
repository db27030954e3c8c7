package nd.sdp.android.im.sdk.friend;

/**
 * 好友变化监听.
 */
public interface FriendListener {
    /**
     * 初始化完成触发.
     */
    void onFriendDataInit();

    /**
     * 增加好友触发.
     *
     * @param friend 新增的好友
     */
    void onAddFriend(Friend friend);

    /**
     * @param pUri 好友id
     */
    void onRemoveFriend(String pUri);

    /**
     * @param pFriend 好友信息
     */
    void onFriendInfoChanged(Friend pFriend);
}
