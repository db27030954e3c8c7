/*
 * Keeps the friend groups as FriendGroup rows in the contact database, which each call opens
 * through ContactDbHelper. Reads return null on a DbException. The replace and save methods report
 * success as a boolean, while deleteFriendGroup only logs.
 */
package nd.sdp.android.im.contact.friend.dao2;

import android.content.Context;

import java.util.List;

import nd.sdp.android.im.contact.friend.model.FriendGroup;
import nd.sdp.android.im.contact.tool.ContactDbHelper;
import nd.sdp.android.im.core.orm.frame.exception.DbException;
import nd.sdp.android.im.core.orm.frame.sqlite.WhereBuilder;
import nd.sdp.android.im.core.utils.LogUtils;

public class FriendGroupDao {

    private Context context;

    public FriendGroupDao(Context context) {
        this.context = context;
    }

    /**
     * Finds by id; returns null when a DbException is raised.
     */
    public FriendGroup getFriendGroup(long friendGroupId) {
        FriendGroup tag = null;
        try {
            tag = ContactDbHelper.openContactDb(context).findById(FriendGroup.class, friendGroupId);
        } catch (DbException e) {
            LogUtils.error("get FriendTag error", e);
        }
        return tag;
    }

    /**
     * Returns null, not an empty list, when the query fails, unlike ConcernDao.getAllConcerns.
     */
    public List<FriendGroup> getAllFriendGroups() {
        List<FriendGroup> tags = null;
        try {
            tags = ContactDbHelper.openContactDb(context).findAllOf(FriendGroup.class);
        } catch (DbException e) {
            LogUtils.error("get FriendTag error", e);
        }
        return tags;
    }

    /**
     * Deletes by the tag_id column, which has no underscore prefix, unlike the _tag_id column that
     * FriendDao filters on; friends in the group are not touched here.
     */
    public void deleteFriendGroup(long tagId) {
        try {
            ContactDbHelper.openContactDb(context).delete(FriendGroup.class, WhereBuilder.create("tag_id", "=", tagId));
        } catch (DbException e) {
            LogUtils.error("update FriendTag error", e);
        }
    }

    /**
     * Hands the whole list to clearAndSaveAll on the FriendGroup table; false means a DbException
     * was raised.
     */
    public boolean replaceFriendGroups(List<FriendGroup> data) {
        boolean result = true;
        try {
            ContactDbHelper.openContactDb(context).clearAndSaveAll(FriendGroup.class, data);
        } catch (DbException e) {
            result = false;
            LogUtils.error("clear and Save FriendGroup error", e);
        }
        return result;
    }

    /**
     * Returns false only when saveOrUpdate raises a DbException.
     */
    public boolean saveFriendGroup(FriendGroup friendGroup) {
        boolean result = true;
        try {
            ContactDbHelper.openContactDb(context).saveOrUpdate(friendGroup);
        } catch (DbException e) {
            result = false;
            LogUtils.error("save FriendTag error", e);
        }
        return result;
    }

}
