package nd.sdp.android.im.sdk.friend;

import nd.sdp.android.im.contact.friend.model.FriendGroup;

/**
 * 好友分组监听.
 */
public interface FriendGroupListener {
    /**
     * 初始化好友分组.
     */
    void onInitFriendGroup();

    /**
     * 添加了好友分组.
     *
     * @param pFriendGroup 好友分组.
     */
    void onAddFriendGroup(FriendGroup pFriendGroup);

    /**
     * 移除本地的好友分组.
     *
     * @param friendGroupId 好友分组ID.
     */
    void onRemoveFriendGroup(long friendGroupId);

    /**
     * 修改了本地的好友分组名称.
     *
     * @param pFriendGroup 好友分组.
     */
    void onRenameFriendGroup(FriendGroup pFriendGroup);
}
