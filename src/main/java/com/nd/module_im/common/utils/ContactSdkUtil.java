/*
 * Thin lookups into the IM SDK for the current user's friends and groups: a friend by URI,
 * friendship by uid, blacklist status, and a group by gid.
 */
package com.nd.module_im.common.utils;

import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.friend.Friend;
import nd.sdp.android.im.sdk.group.Group;
import nd.sdp.android.im.sdk.group.MyGroups;

/**
 * The IM SDK's friends and groups of the signed-in user (FriendService's scrambled names: isFriendBlocked tells a
 * friend, isFriendOnline a blacklisted user).
 */
public final class ContactSdkUtil {
    private ContactSdkUtil() {
    }

    public static Friend getFriendById(String uri) {
        return _IMManager.instance.getMyFriends().getFriend(uri);
    }

    public static boolean isMyFriend(long uid) {
        // The uid is passed as its decimal string; for example, 1001 becomes "1001".
        return _IMManager.instance.getMyFriends().isFriendBlocked(String.valueOf(uid));
    }

    public static boolean isInBlackList(String uri) {
        return _IMManager.instance.getMyFriends().isFriendOnline(uri);
    }

    public static Group getGroupByGid(long gid) {
        return MyGroups.INSTANCE.getGroup(gid);
    }
}
