/*
 * Checks the contact picker's person type without any screen. The test gives two recent P2P chats
 * nicknames and then calls `PersonType.searchRecentList` directly with several queries. `uids`
 * flattens each result list into one "uid:nickname" string, so every expectation is a single
 * string comparison. An empty query returns every recent person, and an unmatched query returns an
 * empty string.
 */
package com.nd.module_im.search_v2;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;

import com.nd.module_im.search_v2.action.OnSearchResultClick;
import com.nd.module_im.search_v2.pojo.PersonResult;
import com.nd.module_im.search_v2.type.PersonType;

import com.nd.module_im.ScreenTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.core.im.conversation.ConversationImpl;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.conversation.ConversationLastMessage;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import standin.Settings;

/** The contact picker's person type: the recent persons, then found by name, by full pinyin and by initials. */
@RunWith(RobolectricTestRunner.class)
public class RecentPersonSearchTest {

    /**
     * PersonType is built from a click-action class; this one does nothing, because the test only
     * searches and never clicks.
     */
    public static class NoClick implements OnSearchResultClick<PersonResult> {
        @Override
        public void onClick(View view, PersonResult result, Bundle bundle) {
        }
    }

    private static void recentChatWith(String uid) {
        ScreenTests.recent("c" + uid, uid, EntityGroupType.P2P);
    }

    /**
     * Joins the results as "uid:nickname" separated by spaces; `trim` drops the trailing space, so
     * an empty list gives "".
     */
    private static String uids(List<PersonResult> results) {
        StringBuilder sb = new StringBuilder();
        for (PersonResult result : results) {
            sb.append(result.getUid()).append(':').append(result.getNickname()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void findsRecentPersonsByNameAndPinyin() throws Exception {
        ScreenTests.start();
        Settings.set("user.7101.nickName", "张三");
        Settings.set("user.7102.nickName", "李四");
        recentChatWith("7101");
        recentChatWith("7102");
        PersonType type = new PersonType(NoClick.class);

        // An empty query filters nothing: both recent persons come back.
        assertEquals(2, type.searchRecentList(RuntimeEnvironment.getApplication(), "", false).size());
        assertEquals("7101:张三", uids(type.searchRecentList(RuntimeEnvironment.getApplication(), "张", false)));
        assertEquals("7102:李四", uids(type.searchRecentList(RuntimeEnvironment.getApplication(), "lisi", false)));
        // Upper-case initials still match the person, so initials are matched regardless of case.
        assertEquals("7101:张三", uids(type.searchRecentList(RuntimeEnvironment.getApplication(), "ZS", false)));
        // A query that matches neither name nor pinyin gives no results and so an empty string.
        assertEquals("", uids(type.searchRecentList(RuntimeEnvironment.getApplication(), "wang", false)));
    }
}
