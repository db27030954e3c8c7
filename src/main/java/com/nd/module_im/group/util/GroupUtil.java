/*
 * Static helpers for the group screens. They look a group up locally before asking the server,
 * fetch members and member names, and build each member's pinyin-initial sort key. They also map
 * group message and join settings to display strings, falling back to a default text for values
 * they don't list. Several calls may block or reach the network.
 */
package com.nd.module_im.group.util;

import android.content.Context;
import android.text.TextUtils;

import com.github.stuxuhai.jpinyin.PinyinException;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.nd.module_im.R;
import com.nd.module_im.contactCache.ContactCacheManager;
import com.nd.module_im.contactCache.ContactCacheType;

import java.util.List;

import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.group.Group;
import nd.sdp.android.im.sdk.group.GroupMember;
import nd.sdp.android.im.sdk.group.enumConst.GroupJoinRequestPolicy;
import nd.sdp.android.im.sdk.group.enumConst.GroupMessageConfig;

/**
 * Group helpers of the group screens.
 */
public final class GroupUtil {
    private GroupUtil() {
    }

    /**
     * The locally stored group comes first; getGroup is only asked when there is none, and its
     * result may still be null.
     */
    private static Group group(long gid) {
        Group group = _IMManager.instance.getMyGroups().getLocalGroupByGid(gid);
        return group != null ? group : _IMManager.instance.getMyGroups().getGroup(gid);
    }

    /** A member of the group: the stored one, else fetched from the server. */
    public static GroupMember getGroupMember(long gid, String uri) {
        Group group = group(gid);
        // A null group skips the local lookup, so the member is refreshed from the server.
        GroupMember member = group == null ? null : group.getGroupMemberByUid(uri);
        return member != null ? member : GroupMember.reflashGroupMember(gid, uri);
    }

    /** The first members of the group (at most size): the stored ones, else a page from the server. */
    public static List<GroupMember> getGroupMemberBySize(long gid, long size) throws Exception {
        Group group = group(gid);
        if (group == null) {
            return null;
        }
        // The long size is cast to int, so values beyond int range wrap, e.g. 4294967301 (2^32 +
        // 5) becomes 5.
        List<GroupMember> members = group.getMembersFromDb(0, (int) size);
        // An empty local list counts as nothing stored, so a group with no members in the db asks
        // the server for page 0.
        if (members == null || members.isEmpty()) {
            members = group.getMembersByPage(0, (int) size);
        }
        return members;
    }

    /** The member's name from the contact cache (the uri when none is known). */
    public static String getGroupMemberName(String uri) {
        // Blocks the calling thread until the display-name observable emits; an observable that
        // completes empty makes first() throw.
        CharSequence name = ContactCacheManager.getInstance().getDisplayName(ContactCacheType.USER, uri)
                .toBlocking().first();
        return name == null ? uri : name.toString();
    }

    /** Sets the member's sort key: the initials of the name's pinyin (of the uri without a name). */
    public static void setPinyinValue(GroupMember member, String name) {
        // A null or empty name falls back to the uri, so every member gets some key.
        String value = TextUtils.isEmpty(name) ? member.getUri() : name;
        try {
            // If conversion throws, value keeps the unconverted name or uri, which is then
            // upper-cased as it is.
            value = PinyinHelper.getShortPinyin(value);
        } catch (PinyinException e) {
            e.printStackTrace();
        }
        // The initials are upper-cased, e.g. "zs" becomes "ZS", so keys sort without regard to
        // case.
        member.setNameSimpleSequencer(value == null ? null : value.toUpperCase());
    }

    public static String getMessageConfigString(GroupMessageConfig config, Context context, boolean shortText) {
        // A null config reads as receive-and-notify; any value not listed below also gets the
        // receive-and-notify text.
        if (config == null) {
            config = GroupMessageConfig.GroupMessageConfigReceiveAndNotify;
        }
        switch (config) {
            case GroupMessageConfigReceiveNoNotify:
                return context.getString(R.string.im_chat_group_msg_receive_no_notify);
            case GroupMessageConfigNotReceive:
                return context.getString(R.string.im_chat_group_msg_not_receive);
            default:
                return context.getString(R.string.im_chat_group_msg_receive_notify);
        }
    }

    public static String getGroupJoinPolicyString(GroupJoinRequestPolicy policy, Context context) {
        // A null policy shows nothing; any policy other than the two automatic ones shows the
        // manual-grant text.
        if (policy == null) {
            return "";
        }
        switch (policy) {
            case AUTOMATIC_GRANT:
                return context.getString(R.string.im_chat_group_join_automatic_grant);
            case AUTOMATIC_REJECT:
                return context.getString(R.string.im_chat_group_join_automatic_reject);
            default:
                return context.getString(R.string.im_chat_group_join_manual_grant);
        }
    }
}
