/*
 * Stores group sync bookkeeping as longs in a per-user SharedPreferences file. It keeps the
 * overall group revision, a member revision per group id, and the last group sync time. Every
 * getter returns -1 for a key that was never written. Writes go through apply, so they reach disk
 * asynchronously but later reads see them at once.
 */
package nd.sdp.android.im.contact.group.local_model;

import android.content.Context;
import android.content.SharedPreferences;

import nd.sdp.android.im.core.SdkContext;

/**
 * <p>
 *     群信息存储到Preferences辅助类
 * </p>
 */
public class GroupSyncConfig {

    private SharedPreferences preferences;

    /**
     * Opens the file on first use and caches it. The file name includes the uid current at that
     * moment, so this instance keeps using that user's file afterwards.
     */
    public SharedPreferences getPreferences() {
        if (preferences == null) {
            // app上下文
            this.preferences = SdkContext.getAppContext().getSharedPreferences("SP_GROUP_CONFIG_"+SdkContext.getUid(),
                    Context.MODE_PRIVATE);
        }
        return this.preferences;
    }

    private void saveLong(String key, long rev) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putLong(key, rev);
        editor.apply();
    }

    /**
     * -1 is the default for absent keys, so callers can tell a value that was never stored from a
     * stored 0.
     */
    private long getLong(String key) {
        return getPreferences().getLong(key, -1);
    }
    
    public long getSynGroupRev() {
        final String KEY = "KEY_SYN_GROUP_REV";
        return getLong(KEY);
    }

    public void setSynGroupRev(long rev) {
        final String KEY = "KEY_SYN_GROUP_REV";
        saveLong(KEY, rev);
    }

    /**
     * The key is built per group; for example gid "42" reads KEY_SYN_GROUP_MEMBER_REV_42.
     */
    public long getGroupMemberRev(String gid) {
        final String KEY = "KEY_SYN_GROUP_MEMBER_REV_" + gid;
        return getLong(KEY);
    }
    
    public void setGroupMemberRev(String gid, long rev) {
        final String KEY = "KEY_SYN_GROUP_MEMBER_REV_" + gid;
        saveLong(KEY, rev);
    }

    public void setSynGroupTime(long time) {
        final String KEY = "KEY_SYN_GROUP_TIME";
        saveLong(KEY, time);
    }

    public long getSynGroupTime() {
        final String KEY = "KEY_SYN_GROUP_TIME";
        return getLong(KEY);
    }
}
