/*
 * Persists a blacklist of user ids as BlackListEntry rows in the contact database, which each
 * method opens through ContactDbHelper. The only state held is the Context given at construction,
 * so the methods need no call order. A DbException is logged and not rethrown, so callers see it
 * only as a no-op, as false from isInBlackList, or as null from getBlackList.
 */
package nd.sdp.android.im.contact.friend.dao2;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.contact.friend.model.BlackListEntry;
import nd.sdp.android.im.contact.tool.ContactDbHelper;
import nd.sdp.android.im.core.orm.frame.exception.DbException;
import nd.sdp.android.im.core.orm.frame.sqlite.Selector;
import nd.sdp.android.im.core.utils.LogUtils;

public class BlackListDao {

    private Context context;

    public BlackListDao(Context mContext) {
        this.context = mContext;
    }

    /**
     * Saves without first checking isInBlackList, so what happens when the id is already present
     * is left to the database layer; a failure is only logged.
     */
    public void addToBlackList(String fid) {
        BlackListEntry blackList = new BlackListEntry();
        blackList.setFid(fid);
        try {
            ContactDbHelper.openContactDb(context).save(blackList);
        } catch (DbException e) {
            LogUtils.error("save blacklist fail", e);
        }
    }

    public void addAllToBlackList(List<String> blackLists) {
        // Null or empty input returns before the database is opened.
        if (blackLists == null || blackLists.size() == 0) {
            return;
        }
        List<BlackListEntry> data = new ArrayList<BlackListEntry>();
        for (String fId : blackLists) {
            data.add(createBlackList(fId));
        }
        try {
            // All entries go in one saveAll call, and a DbException is logged once for the whole
            // batch.
            ContactDbHelper.openContactDb(context).saveAll(data);
        } catch (DbException e) {
            LogUtils.error("save blacklist fail", e);
        }
    }

    /**
     * Counts rows whose _fid column equals the argument; on a database error count stays 0, so the
     * id is reported as not blacklisted.
     */
    public boolean isInBlackList(String uri) {
        Selector querySelector = Selector.from(BlackListEntry.class);
        querySelector.where("_fid", "=", uri);
        long count = 0;
        try {
            count = ContactDbHelper.openContactDb(context).count(querySelector, null);
        } catch (DbException e) {
            LogUtils.error("isExist blacklist fail", e);
        }
        return count > 0;
    }

    /**
     * An offset or size of zero or below is not applied, so getBlackList(0, 0) returns every
     * entry, while getBlackList(20, 10) skips 20 and returns at most 10. Returns null, not an
     * empty list, when nothing matches or the query fails.
     */
    public List<String> getBlackList(int offset, int size) {
        Selector querySelector = Selector.from(BlackListEntry.class);
        if (offset > 0)
            querySelector.offset(offset);
        if (size > 0)
            querySelector.limit(size);
        List<BlackListEntry> blackListEntries = null;
        try {
            blackListEntries = ContactDbHelper.openContactDb(context).findAll(querySelector);
            if (blackListEntries != null && blackListEntries.size() > 0) {
                List<String> list = new ArrayList<String>(blackListEntries.size());
                for (BlackListEntry blackList : blackListEntries) {
                    list.add(blackList.getFid());
                }
                return list;
            }
        } catch (DbException e) {
            LogUtils.error("get blacklist fail", e);
        }
        return null;
    }

    private BlackListEntry createBlackList(String fId) {
        BlackListEntry black = new BlackListEntry();
        black.setFid(fId);
        return black;
    }

    public void removeFromBlackList(String uid) { // remove a single blacklist uid
        try {
            // Deletes by the entity's id, whereas isInBlackList matches on the _fid column; the
            // two address the same row only if fid is the id column of BlackListEntry.
            ContactDbHelper.openContactDb(context).deleteById(BlackListEntry.class, uid);
        } catch (DbException e) {
            LogUtils.error("deleteAll blacklist item fail", e);
        }

    }

    /**
     * Removes every blacklist row in one call.
     */
    public void clearBlackList() {
        try {
            ContactDbHelper.openContactDb(context).deleteAll(BlackListEntry.class);
        } catch (DbException e) {
            LogUtils.error("deleteAll blacklist item fail", e);
        }

    }

}
