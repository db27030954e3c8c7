// Stands in for the maker's contact library (com.nd.android.mycontact.common.UserHelper): the name a user is shown
// by: the nickname, else the uid; and the full and initial pinyin of that name (for searching).
package com.nd.android.mycontact.common;

import android.text.TextUtils;

import com.github.stuxuhai.jpinyin.PinyinException;
import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.nd.smartcan.accountclient.core.User;

public final class UserHelper {

    private UserHelper() {
    }

    public static String getUserDisplayName(User user) {
        return TextUtils.isEmpty(user.getNickName()) ? String.valueOf(user.getUid()) : user.getNickName();
    }

    public static String getNickNameFull(User user) {
        try {
            return PinyinHelper.convertToPinyinString(getUserDisplayName(user), "", PinyinFormat.WITHOUT_TONE);
        } catch (PinyinException e) {
            return null;
        }
    }

    public static String getNickNameShort(User user) {
        try {
            return PinyinHelper.getShortPinyin(getUserDisplayName(user));
        } catch (PinyinException e) {
            return null;
        }
    }
}
