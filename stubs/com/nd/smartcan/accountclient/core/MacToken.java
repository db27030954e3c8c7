// Stand-in for the sign-in library's MAC token (com.nd.smartcan.accountclient): the signed-in user's access token,
// MAC key, and the server time last taken.
package com.nd.smartcan.accountclient.core;

import java.util.Date;

public class MacToken {

    private final String mAccessToken;
    private final String mMacKey;
    private volatile Date mCurrentTime;

    public MacToken(String accessToken, String macKey, Date currentTime) {
        mAccessToken = accessToken;
        mMacKey = macKey;
        mCurrentTime = currentTime;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getMacKey() {
        return mMacKey;
    }

    /** The server time, as last updated (UCManager.updateServerTime). */
    public Date getCurrentTime() {
        return mCurrentTime;
    }

    public void setCurrentTime(Date currentTime) {
        mCurrentTime = currentTime;
    }
}
