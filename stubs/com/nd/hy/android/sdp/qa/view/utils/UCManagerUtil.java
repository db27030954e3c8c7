// Stands in for the maker's Q&A view utilities (com.nd.hy.android.sdp.qa): the signed-in user's nickname, read from
// the settings that the sign-in stand-in serves its user from (user.nickName).
package com.nd.hy.android.sdp.qa.view.utils;

import standin.Settings;

public final class UCManagerUtil {

    private UCManagerUtil() {
    }

    public static String getNickName() {
        return Settings.get("user.nickName", "");
    }
}
