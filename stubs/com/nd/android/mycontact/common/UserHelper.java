// Stands in for the maker's contact library (com.nd.android.mycontact.common.UserHelper): the name a user is shown
// by: the nickname, else the uid.
package com.nd.android.mycontact.common;

import android.text.TextUtils;

import com.nd.smartcan.accountclient.core.User;

public final class UserHelper {

    private UserHelper() {
    }

    public static String getUserDisplayName(User user) {
        return TextUtils.isEmpty(user.getNickName()) ? String.valueOf(user.getUid()) : user.getNickName();
    }
}
