// Stand-in for the sign-in library's User (com.nd.smartcan.accountclient): a user's uid, nickname, organization and
// extra info, read from the settings (user.* for the signed-in user, user.<uid>.* for the others); the users that
// UCManager has looked up stay in a cache (getUserInfoFromCache).
package com.nd.smartcan.accountclient.core;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.Settings;

public class User {

    private static final Map<Long, User> CACHE = new ConcurrentHashMap<>();

    private final long mUid;
    private final String mNickName;
    private final long mOrgId;
    private final Map<String, Object> mOrgExInfo = new HashMap<>();
    private final Map<String, Object> mRealmExInfo = new HashMap<>();

    private User(long uid, String prefix) {
        mUid = uid;
        mNickName = Settings.get(prefix + "nickName", Settings.get(prefix + "name"));
        mOrgId = Settings.getLong(prefix + "orgId", 0L);
        if (mOrgId != 0) {
            mOrgExInfo.put("org_id", mOrgId);
        }
        mOrgExInfo.putAll(Settings.withPrefix(prefix + "orgEx."));
        mRealmExInfo.putAll(Settings.withPrefix(prefix + "realmEx."));
    }

    /** The user of this uid from the settings, or null when the settings have none. */
    private static User fromSettings(long uid) {
        if (uid > 0 && uid == Settings.getLong("user.uid", 0L)) {
            return new User(uid, "user.");
        }
        String prefix = "user." + uid + ".";
        if (uid <= 0 || Settings.withPrefix(prefix).isEmpty()) {
            return null;
        }
        return new User(uid, prefix);
    }

    /** Reads the user afresh from the settings and caches it; null when the settings have none. */
    public static User load(long uid) {
        User user = fromSettings(uid);
        if (user == null) {
            CACHE.remove(uid);
        } else {
            CACHE.put(uid, user);
        }
        return user;
    }

    public static User getUserInfoFromCache(long uid) {
        return CACHE.get(uid);
    }

    public long getUid() {
        return mUid;
    }

    public String getNickName() {
        return mNickName;
    }

    public OrgNode getOrgNode() {
        return new OrgNode(mOrgId);
    }

    /** Organization info: "org_id" and the settings' <prefix>orgEx.<key> values. */
    public Map<String, Object> getOrgExInfo() {
        return mOrgExInfo;
    }

    /** Realm info: the settings' <prefix>realmEx.<key> values, e.g. "uc.sdp.nd.signature". */
    public Map<String, Object> getRealmExInfo() {
        return mRealmExInfo;
    }
}
