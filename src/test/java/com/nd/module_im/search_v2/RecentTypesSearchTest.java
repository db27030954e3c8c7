/*
 * Checks recent-conversation search for groups, agents and official accounts, each found by name,
 * full pinyin and initials. The setup creates the entities through the SDK or the server endpoints
 * and gives each one a recent conversation, so that the searchers have names to match. GroupType
 * and AgentType are searched through `searchRecentList` with a context. Official accounts go
 * through a RecentSearcher wrapped around PspRecentTypeSearcher. `ids` turns each result list into
 * space-separated ids for comparison.
 */
package com.nd.module_im.search_v2;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.nd.module_im.ScreenTests;
import com.nd.module_im.search_v2.pojo.SearchResult;
import com.nd.module_im.search_v2.recent.PspRecentTypeSearcher;
import com.nd.module_im.search_v2.recent.RecentSearcher;
import com.nd.module_im.search_v2.type.AgentType;
import com.nd.module_im.search_v2.type.GroupType;
import com.nd.module_im.search_v2.type.SearchTypeGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import nd.sdp.android.im.contact.psp.OfficialAccountUtil;
import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.core.agent.AgentUserCache;
import nd.sdp.android.im.core.im.conversation.ConversationImpl;
import nd.sdp.android.im.sdk.group.Group;
import nd.sdp.android.im.sdk.group.MyGroups;
import nd.sdp.android.im.sdk.group.enumConst.GroupJoinRequestPolicy;
import nd.sdp.android.im.sdk.im.conversation.ConversationLastMessage;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import standin.server.AgentEndpoints;
import standin.server.PspEndpoints;

/** Recent-conversation search beyond persons: a group, an agent and an official account found by name, full pinyin and initials. */
@RunWith(RobolectricTestRunner.class)
public class RecentTypesSearchTest {

    /**
     * Joins the result ids with spaces and trims the last one, so no results compare equal to "".
     */
    private static String ids(List<? extends SearchResult> results) {
        StringBuilder sb = new StringBuilder();
        for (SearchResult result : results) {
            sb.append(result.getId()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void findsGroupsAgentsAndAccountsByNameAndPinyin() throws Exception {
        ScreenTests.start();
        Context context = RuntimeEnvironment.getApplication();
        Group group = MyGroups.getInstance().createGroup("读书会", "", GroupJoinRequestPolicy.AUTOMATIC_GRANT, Arrays.asList("30004"));
        // This second group gets no recent conversation, so the "paobu" query below finds nothing:
        // only groups with a recent conversation are searched.
        MyGroups.getInstance().createGroup("跑步", "", GroupJoinRequestPolicy.AUTOMATIC_GRANT, Arrays.asList("30004"));
        String gid = String.valueOf(group.getGid());
        ScreenTests.recent(group.getConvid(), gid, EntityGroupType.GROUP);
        // Registers the agent user with the server endpoints so that the fetch on the next line
        // can load it into AgentUserCache.
        AgentEndpoints.putAgentUser("281474976719501", "helper", "小助手");
        AgentUserCache.getOrFetchAgentUser("281474976719501");   // known once its chat has been shown
        ScreenTests.recent("cag9501", "281474976719501", EntityGroupType.P2P);
        PspEndpoints.putAccount(9502, "天气预报", "281474976819502", "cpsp9502", "PSP");
        // Fetches the account from the endpoints and saves it, so the account searcher can resolve
        // its name from the conversation below.
        OfficialAccountUtil.fetchAndSaveAccount(9502);
        ScreenTests.recent("cpsp9502", "281474976819502", EntityGroupType.P2P);

        // The click action is null because only `searchRecentList` is called on this type.
        GroupType groups = new GroupType(null);
        assertEquals(gid, ids(groups.searchRecentList(context, "读书", false)));
        assertEquals(gid, ids(groups.searchRecentList(context, "dushu", false)));
        assertEquals(gid, ids(groups.searchRecentList(context, "DSH", false)));
        assertEquals("", ids(groups.searchRecentList(context, "paobu", false)));

        AgentType agents = new AgentType(SearchTypeGenerator.OnSendMsgAgentClick.class);
        assertEquals("281474976719501", ids(agents.searchRecentList(context, "助手", false)));
        assertEquals("281474976719501", ids(agents.searchRecentList(context, "xiaozhu", false)));
        assertEquals("281474976719501", ids(agents.searchRecentList(context, "XZS", false)));

        // Official accounts are searched through a RecentSearcher, whose `search` takes the query
        // and a flag but no context.
        RecentSearcher<?> accounts = new RecentSearcher<>(new PspRecentTypeSearcher());
        assertEquals("281474976819502", ids(accounts.search("天气", false)));
        assertEquals("281474976819502", ids(accounts.search("tianqi", false)));
        assertEquals("281474976819502", ids(accounts.search("TQYB", false)));
        // The agent's pinyin returns nothing here: the account searcher matches only accounts, not
        // the agent's recent conversation.
        assertEquals("", ids(accounts.search("xiaozhu", false)));
    }
}
