/*
 * Stores friend requests in the contact database, matched on the _uri column, and each call opens
 * the database through ContactDbHelper. saveFriendRequests stores the list in reverse order,
 * saveOrUpdateFriendRequest merges one request into the friend_requests table, and
 * getFriendRequest expects at most one row per uri. Errors are logged or printed and become null,
 * an empty list or a no-op rather than being thrown.
 */
package nd.sdp.android.im.contact.friend.dao2;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.contact.friend.model.FriendRequest;
import nd.sdp.android.im.contact.tool.ContactDbHelper;
import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.core.orm.frame.exception.DbException;
import nd.sdp.android.im.core.orm.frame.sqlite.Selector;
import nd.sdp.android.im.core.orm.frame.sqlite.WhereBuilder;
import nd.sdp.android.im.core.utils.LogUtils;

public class FriendRequestDao {

    private Context context;

    public FriendRequestDao(Context context) {
        this.context = context;
    }

    /**
     * Deletes every row whose _uri matches; a DbException is only printed.
     */
    public void deleteFriendRequest(String uri) {
        try {
            ContactDbHelper.openContactDb(context).delete(FriendRequest.class, WhereBuilder.create("_uri", "=", uri));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the list back to front, so for input [a, b, c] the list handed to clearAndSaveAll is
     * [c, b, a].
     */
    public void saveFriendRequests(List<FriendRequest> friendRequests) {
        try {
            List<FriendRequest> temp = new ArrayList<FriendRequest>();
            for (int size = friendRequests.size(), i = 0; i < size; i++) {
                FriendRequest friendRequest = friendRequests.get(size - 1 - i);
                temp.add(friendRequest);
            }
            ContactDbHelper.openContactDb(context).clearAndSaveAll(FriendRequest.class, temp);
        } catch (DbException e) {
            LogUtils.error("create Friend error", e);
        }
    }

    /**
     * A failed query yields an empty list rather than null.
     */
    public List<FriendRequest> getAllFriendRequests() {
        List<FriendRequest> result = null;
        try {
            result = ContactDbHelper.openContactDb(context).findAllOf(FriendRequest.class);
        } catch (DbException e) {
            LogUtils.error("change Friend note error", e);
            result = new ArrayList<FriendRequest>();
        }
        return result;
    }

    /**
     * A null argument returns null. When a row with the same uri exists, only friendGroupId,
     * operator and state are copied onto it and that stored object is returned; otherwise the
     * argument itself is saved and returned. Both writes name the friend_requests table, and any
     * exception gives null.
     */
    public FriendRequest saveOrUpdateFriendRequest(FriendRequest friendRequest) {
        FriendRequest fr = null;
        if (friendRequest == null) {
            return fr;
        }
        Selector query = Selector.from(FriendRequest.class);
        query.where("_uri", "=", friendRequest.uri);
        try {
            fr = ContactDbHelper.openContactDb(context).findFirst(query);
            if (fr != null) {
                fr.friendGroupId = friendRequest.friendGroupId;
                fr.operator = friendRequest.operator;
                fr.state = friendRequest.state;
                ContactDbHelper.openContactDb(context).updateInTable(fr, "friend_requests");
            } else {
                ContactDbHelper.openContactDb(context).saveToTable(friendRequest, "friend_requests");
                fr = friendRequest;
            }
        } catch (Exception e) {
            LogUtils.error("change Friend note error", e);
            fr = null;
        }
        return fr;
    }

    public FriendRequest getFriendRequest(String uri) {
        FriendRequest result = null;
        Selector query = Selector.from(FriendRequest.class);
        // An empty uri leaves the query unfiltered, so the call then returns a request only when
        // the table holds exactly one.
        if (!TextUtils.isEmpty(uri)) {
            query.where("_uri", "=", uri);
        }
        try {
            // Opens the database with SdkContext.getAppContext() rather than the context given to
            // the constructor.
            List<FriendRequest> friendRequests = ContactDbHelper.openContactDb(SdkContext.getAppContext()).findAll(
                    query);
            if (friendRequests == null) {
                friendRequests = new ArrayList<FriendRequest>();
            }

            // More than one match counts as an error: the exception thrown here is caught below,
            // logged, and null is returned.
            if (friendRequests == null || friendRequests.size() == 0)
                return null;
            else if (friendRequests.size() > 1)
                throw new Exception("uri in friend request db have more than one recorder");
            else
                result = friendRequests.get(0);
        } catch (Exception e) {
            LogUtils.error("change Friend note error", e);
            return null;
        }
        return result;
    }
}
