/*
 * Finds recent one-to-one conversations whose user matches the keywords. Each result carries the
 * user's display name and, when needMoreInfo is set, the organisation code and node name. Agent
 * types are filtered out first, and only PERSON types are looked up. A conversation whose user
 * cannot be obtained, or that SearchUtils.matchUser rejects, yields no result, and the list is
 * sorted at the end.
 */
package com.nd.module_im.search_v2.recent;

import android.text.TextUtils;

import com.nd.android.mycontact.common.UserHelper;
import com.nd.module_im.contactCache.CacheValue;
import com.nd.module_im.contactCache.ContactCacheManager;
import com.nd.module_im.contactCache.ContactCacheType;
import com.nd.module_im.im.util.ConversationUtils;
import com.nd.module_im.search_v2.pojo.PersonResult;
import com.nd.module_im.search_v2.utils.MatchTypes;
import com.nd.module_im.search_v2.utils.SearchUtils;
import com.nd.smartcan.accountclient.core.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;

public class PersonRecentTypeSearcher implements TypeSearcher<PersonResult> {


    @Override
    public List<PersonResult> search(List<Conversation> conversationList, String keywords, boolean needMoreInfo) {
        List<PersonResult> searchResults = new ArrayList<>();

        if (conversationList == null || conversationList.size() <= 0) {
            return searchResults;
        }

        for (Conversation conversation : conversationList) {

            MessageEntity type = MessageEntity.getType(conversation.getConversationId()
                    , ConversationUtils.isGroupConversation(conversation));

            if (RecentSearcher.isNeedFilter(type)) {
                continue;
            }

            if (type == MessageEntity.PERSON) {
                User user = null;
                try {
                    // With empty keywords, the user cache is queried through a blocking call that
                    // waits for its first value. With keywords, only getFromCache is used, so a
                    // user it does not return is skipped rather than loaded.
                    if (android.text.TextUtils.isEmpty(keywords)) {
                        ContactCacheManager manager = ContactCacheManager.getInstance();
                        CacheValue<User> value = manager.getCache(ContactCacheType.USER)
                                .get(conversation.getConversationId())
                                .toBlocking()
                                .first();

                        user = value.second;
                    } else {
                        ContactCacheManager manager = ContactCacheManager.getInstance();
                        user = manager.getCache(ContactCacheType.USER).getFromCache(conversation.getConversationId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (user != null) {
                    MatchTypes types = SearchUtils.matchUser(keywords, user);
                    if (types == MatchTypes.NO_MATCH) {
                        continue;
                    }
                    String nickName = UserHelper.getUserDisplayName(user);

                    // fromConversation sets a null nickname, so the display name is appended right
                    // after.
                    PersonResult result = fromConversation(conversation, user, needMoreInfo, types);
                    result.appendNickname(nickName);

                    // The same org_user_code and node_name entries that fromConversation reads are
                    // read again here and appended. The casts expect both values to be Strings;
                    // any other type throws ClassCastException, which this loop does not catch.
                    if (needMoreInfo) {
                        String orgCode = null;
                        String nodeName = null;
                        Map<String, Object> orgExInfo = user.getOrgExInfo();
                        if (orgExInfo != null) {
                            orgCode = (String) orgExInfo.get("org_user_code");
                            nodeName = (String) orgExInfo.get("node_name");
                        }

                        result.appendNodeName(nodeName);
                        result.appendOrgCode(orgCode);
                    }

                    searchResults.add(result);
                }

            }
        }

        // Sorting relies on PersonResult's natural ordering, so the input order of conversations
        // is not kept.
        Collections.sort(searchResults);

        return searchResults;
    }

    /**
     * Builds the base result keyed by conversation ID, passing the draft to convId and a null
     * nickname. Org fields are filled only when needMoreInfo is set and the user has orgExInfo.
     */
    private static PersonResult fromConversation(Conversation conversation, User user,
                                                 boolean needMoreInfo, MatchTypes matchTypes) {
        String orgCode = null;
        String nodeName = null;

        if (needMoreInfo && user != null) {
            Map<String, Object> orgExInfo = user.getOrgExInfo();
            if (orgExInfo != null) {
                orgCode = (String) orgExInfo.get("org_user_code");
                nodeName = (String) orgExInfo.get("node_name");
            }
        }

        return new PersonResult.Builder(conversation.getConversationId())
                .convId(conversation.getDraft())
                .nickname(null)
                .orgCode(orgCode)
                .nodeName(nodeName)
                .matchTypes(matchTypes)
                .build();
    }

}
