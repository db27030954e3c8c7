/*
 * Reads and writes Friend rows and friend lists, whole or paged, in the contact database, and each
 * call opens it through ContactDbHelper. Friends are matched on the _uri column and grouped by
 * _tag_id, and a negative group id means no group filter. Write errors are logged or printed and
 * not rethrown, and query errors leave the result null, so callers must check for null.
 */
package nd.sdp.android.im.contact.friend.dao2;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.contact.friend.model.ResultGetFriends;
import nd.sdp.android.im.contact.tool.ContactDbHelper;
import nd.sdp.android.im.core.orm.frame.DbUtils;
import nd.sdp.android.im.core.orm.frame.exception.DbException;
import nd.sdp.android.im.core.orm.frame.sqlite.Selector;
import nd.sdp.android.im.core.orm.frame.sqlite.WhereBuilder;
import nd.sdp.android.im.core.utils.LogUtils;
import nd.sdp.android.im.sdk.friend.Friend;

public class FriendDao {

    private Context context;

    public FriendDao(Context context) {
        this.context = context;
    }

    public void deleteFriend(String fId) {
        try {
            // Deletes by the _uri column rather than by id; a DbException is only printed.
            ContactDbHelper.openContactDb(context).delete(Friend.class, WhereBuilder.create("_uri", "=", fId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void saveFriend(Friend friend) {
        try {
            ContactDbHelper.openContactDb(context).saveOrUpdate(friend);
        } catch (DbException e) {
            LogUtils.error("create Friend error", e);
        }
    }

    /**
     * Hands the whole list to clearAndSaveAll on the Friend table instead of going row by row
     * through saveOrUpdate as saveFriend does.
     */
    public void saveFriends(List<Friend> friends) {
        try {
            ContactDbHelper.openContactDb(context).clearAndSaveAll(Friend.class, friends);
        } catch (DbException e) {
            LogUtils.error("create Friend error", e);
        }
    }

    /**
     * Writes only the _tag_id column of the row whose _uri equals the friend's user id; returns
     * false only when a DbException is raised.
     */
    public boolean updateFriend(Friend friend) {
        boolean result = true;
        try {
            ContactDbHelper.openContactDb(context).update(friend, WhereBuilder.create("_uri", "=", friend.getUserId()), "_tag_id");
        } catch (DbException e) {
            LogUtils.error("update FriendGroup error", e);
            result = false;
        }
        return result;
    }

    /**
     * Results are sorted by _uri, and a negative friendGroupId skips the filter, so getFriends(-1)
     * lists every friend. total is the size of the returned list, and a null findAll result
     * becomes an empty list, but any exception returns null.
     */
    public ResultGetFriends getFriends(long friendGroupId) {
        ResultGetFriends result = null;
        Selector query = Selector.from(Friend.class);
        query.orderBy("_uri");
        if (friendGroupId >= 0) {
            query.where("_tag_id", "=", friendGroupId);
        }
        try {
            DbUtils dbUtil = ContactDbHelper.openContactDb(context);
            List<Friend> friends = dbUtil.findAll(query);
            result = new ResultGetFriends();
            if (friends == null) {
                friends = new ArrayList<Friend>();
            }
            result.setTotal(friends.size());

            result.setList(friends);
        } catch (Exception e) {
            LogUtils.error("change Friend note error", e);
        }
        return result;
    }

    /**
     * Two selectors are kept because the count needs the same group filter but not the offset or
     * limit. For 25 friends in a group with offset 20 and size 10, the list holds 5 and total is
     * 25.
     */
    public ResultGetFriends getFriendsPage(long friendGroupId, int offset, int size) {
        ResultGetFriends result = null;
        Selector query = Selector.from(Friend.class);
        Selector count = Selector.from(Friend.class);
        query.orderBy("_uri");
        if (friendGroupId >= 0) {
            query.where("_tag_id", "=", friendGroupId);
            count.where("_tag_id", "=", friendGroupId);
        }
        query.offset(offset);
        query.limit(size);
        try {
            DbUtils dbUtil = ContactDbHelper.openContactDb(context);
            List<Friend> friends = dbUtil.findAll(query);
            Long total = dbUtil.count(count, null);
            result = new ResultGetFriends();

            result.setTotal(total.intValue());

            // The list is passed on as findAll returned it, without the null-to-empty replacement
            // that getFriends makes.
            result.setList(friends);
        } catch (DbException e) {
            LogUtils.error("change Friend note error", e);
        }
        return result;
    }

    /**
     * Finds the row by id with the uri as key; any exception is printed and null is returned.
     */
    public Friend getFriend(String uri) {
        Friend friend = null;
        try {
            friend = ContactDbHelper.openContactDb(context).findById(Friend.class, uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return friend;
    }

}
