// Stand-in for the sign-in library's CurrentUser (com.nd.smartcan.accountclient): the signed-in user, the sign-in
// time and the MAC token (from the settings user.*).
package com.nd.smartcan.accountclient;

import com.nd.smartcan.accountclient.core.MacToken;
import com.nd.smartcan.accountclient.core.User;

public class CurrentUser {

    private final User mUser;
    private volatile MacToken mMacToken;
    private volatile long mLoginTime;

    CurrentUser(User user, MacToken macToken, long loginTime) {
        mUser = user;
        mMacToken = macToken;
        mLoginTime = loginTime;
    }

    public User getUser() {
        return mUser;
    }

    public User getUserInfo() {
        return mUser;
    }

    public MacToken getMacToken() {
        return mMacToken;
    }

    public long getLoginTime() {
        return mLoginTime;
    }

    void setToken(MacToken macToken, long loginTime) {
        mMacToken = macToken;
        mLoginTime = loginTime;
    }
}
