// Stand-in for the sign-in library's UCManager (com.nd.smartcan.accountclient): the user signed in is the one of
// the settings (user.uid, user.nickName, user.orgId, user.accessToken, user.macKey, ...); other users are looked
// up in the settings (user.<uid>.nickName, ...). Signing in and out tells the app-factory host's components.
package com.nd.smartcan.accountclient;

import com.nd.smartcan.accountclient.core.AccountException;
import com.nd.smartcan.accountclient.core.MacToken;
import com.nd.smartcan.accountclient.core.User;
import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.frame.exception.DaoException;

import java.util.Date;

import standin.Settings;

public final class UCManager {

    private static final UCManager INSTANCE = new UCManager();

    private CurrentUser mCurrentUser;
    private boolean mSignedOut;

    private UCManager() {
    }

    public static UCManager getInstance() {
        return INSTANCE;
    }

    /** The signed-in user (the settings' user.uid), or null when signed out or the settings name no user. */
    public synchronized CurrentUser getCurrentUser() {
        long uid = Settings.getLong("user.uid", 0L);
        if (mSignedOut || uid <= 0) {
            return null;
        }
        if (mCurrentUser == null || mCurrentUser.getUser().getUid() != uid) {
            User user = User.load(uid);
            long now = System.currentTimeMillis();
            mCurrentUser = new CurrentUser(user, token(now), now);
        }
        return mCurrentUser;
    }

    public boolean isGuest() {
        return getCurrentUser() == null;
    }

    /** Signs in the user of the settings again after a logout and tells the components. */
    public void login() {
        CurrentUser user;
        synchronized (this) {
            mSignedOut = false;
            mCurrentUser = null;
            user = getCurrentUser();
        }
        if (user != null) {
            AppFactory.instance().notifyLogin(user);
        }
    }

    /** Signs the user out and tells the components. */
    public void logout() {
        synchronized (this) {
            mSignedOut = true;
            mCurrentUser = null;
        }
        AppFactory.instance().notifyLogout();
    }

    /** Takes the user's token anew from the settings (user.accessToken, user.macKey). */
    public boolean refreshToken() throws AccountException {
        CurrentUser user = requireUser();
        long now = System.currentTimeMillis();
        user.setToken(token(now), now);
        return true;
    }

    /** Sets the token's server time to now. */
    public boolean updateServerTime() throws AccountException {
        requireUser().getMacToken().setCurrentTime(new Date());
        return true;
    }

    /** The user of this uid, from the cache or else from the settings; null when the settings have none. */
    public User getUserById(long uid, String realm) throws DaoException {
        User user = User.getUserInfoFromCache(uid);
        return user != null ? user : User.load(uid);
    }

    /** As getUserById(uid, realm), skipping the cache when forceRefresh is true. */
    public User getUserById(long uid, String realm, boolean forceRefresh) throws DaoException {
        return forceRefresh ? User.load(uid) : getUserById(uid, realm);
    }

    private CurrentUser requireUser() throws AccountException {
        CurrentUser user = getCurrentUser();
        if (user == null) {
            throw new AccountException("no user is signed in");
        }
        return user;
    }

    private static MacToken token(long now) {
        return new MacToken(Settings.get("user.accessToken"), Settings.get("user.macKey"), new Date(now));
    }
}
