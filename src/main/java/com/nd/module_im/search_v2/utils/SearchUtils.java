/*
 * Rates a user against a keyword by running one MatchPattern over the display name, nickname, uid
 * and the name's pinyin forms, and returns the best match.
 */
package com.nd.module_im.search_v2.utils;

import com.github.stuxuhai.jpinyin.PinyinException;
import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.nd.android.mycontact.common.UserHelper;
import com.nd.smartcan.accountclient.core.User;

/**
 * Search helpers shared by the recent-contact searchers.
 */
public final class SearchUtils {
    private SearchUtils() {
    }

    /**
     * Matches a user by display name, nickname, their full and initial pinyin, and uid.
     */
    public static MatchTypes matchUser(String keywords, User user) {
        if (user == null) {
            return MatchTypes.NO_MATCH;
        }
        String name = UserHelper.getUserDisplayName(user);
        // The order of comparisons doesn't change the result, since the pattern keeps the best.
        MatchPattern pattern = new MatchPattern(keywords).compare(name).compare(user.getNickName())
                .compare(String.valueOf(user.getUid()));
        if (name != null) {
            // The pinyin forms let a Latin keyword match a Chinese name; a PinyinException drops
            // only these two comparisons, and the earlier ones still count.
            try {
                pattern.compare(PinyinHelper.convertToPinyinString(name, "", PinyinFormat.WITHOUT_TONE))
                        .compare(PinyinHelper.getShortPinyin(name));
            } catch (PinyinException e) {
                e.printStackTrace();
            }
        }
        return pattern.match();
    }
}
