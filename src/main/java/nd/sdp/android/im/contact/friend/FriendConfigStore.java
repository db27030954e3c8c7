/*
 * Stores per-user friend settings in a private SharedPreferences file: the add-friend policy, an
 * organisation id and the revision numbers that FriendSyncManager compares with the server. The
 * file is opened lazily and cached, and each setter writes one or two keys and commits with
 * apply().
 */
package nd.sdp.android.im.contact.friend;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import nd.sdp.android.im.core.SdkContext;

/**
 * @Describe 好友模块的配置存储(加好友策略、组织ID、同步版本号)
 */
public class FriendConfigStore {
    private SharedPreferences prefs;

    public SharedPreferences getPreferences() {
        // The file name includes SdkContext.getUid() read on first use, so an instance stays bound
        // to the user logged in at that moment; a new instance is needed after the user changes.
        if (prefs == null) {
            prefs = SdkContext.getAppContext().getSharedPreferences(
                    "SP_FRIEND_CONFIG_" + SdkContext.getUid(), Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public void setAddFriendPolicy(int policy){
        Editor editor = getPreferences().edit();
        editor.putInt(KEY_ADD_FRIEND_POLICY, policy);
        // The time of the change is saved next to the policy, so the stored value can be dated
        // later.
        editor.putLong(KEY_TIME_ADD_FRIEND_POLICY,System.currentTimeMillis());
        // apply() commits to memory at once and writes to disk in the background, so a following
        // get on the same prefs sees the new value.
        editor.apply();
    }

    /**
     * 获取加好友策略(默认值为1)
     */
    public int getAddFriendPolicy(){
        return getPreferences().getInt(KEY_ADD_FRIEND_POLICY,1);
    }

    public void setOrgId(long orgId){
        Editor editor = getPreferences().edit();
        editor.putLong(KEY_ORG_ID,orgId);
        editor.apply();
    }

    public long getOrgId(){
        // Returns 0 when no organisation id has ever been saved.
        return getPreferences().getLong(KEY_ORG_ID, 0);
    }

    private void putRevision(String key, long rev) {
        Editor editor = getPreferences().edit();
        editor.putLong(key, rev);
        editor.apply();
    }

    private long getRevision(String key) {
        // -1 is the "never synced" marker: FriendSyncManager runs a full sync when it reads -1 and
        // an incremental one from any other stored value.
        return getPreferences().getLong(key, -1);
    }

    public void setTagRev(long rev) {
        putRevision(KEY_SYN_TAG_REV, rev);
    }

    public long getTagRev() {
        return getRevision(KEY_SYN_TAG_REV);
    }

    public void setFriendRev(long rev) {
        putRevision(KEY_SYN_FRIEND_REV, rev);
    }

    public long getFriendRev() {
        return getRevision(KEY_SYN_FRIEND_REV);
    }

    public void setBlacklistRev(long rev) {
        putRevision(KEY_SYN_BLACKLIST_REV, rev);
    }

    public long getBlacklistRev() {
        return getRevision(KEY_SYN_BLACKLIST_REV);
    }

    /**
     * 加好友策略key
     */
    private static final String KEY_ADD_FRIEND_POLICY = "KEY_ADD_FRIEND_POLICY";
    /**
     * 设置加好友策略时间key
     */
    private static final String KEY_TIME_ADD_FRIEND_POLICY = "KEY_TIME_ADD_FRIEND_POLICY";
    private static final String KEY_ORG_ID = "KEY_ORG_ID";

    private static final String KEY_SYN_TAG_REV = "KEY_SYN_TAG_REV";
    private static final String KEY_SYN_FRIEND_REV = "KEY_SYN_FRIEND_REV";
    private static final String KEY_SYN_BLACKLIST_REV = "KEY_SYN_BLACKLIST_REV";


}
