/*
 * Finds recent group chats whose group name, sequencer, full sequencer or conversation ID contains
 * the keywords, ignoring case on the group fields. Each conversation ID must parse as a long.
 * Group details come from the contact cache through a blocking call, and each resolved group is
 * also stored in a shared static LongSparseArray keyed by that ID. Matches keep input order.
 */
package com.nd.module_im.search_v2.recent;

import android.support.v4.util.LongSparseArray;

import com.nd.module_im.contactCache.CacheValue;
import com.nd.module_im.contactCache.ContactCacheManager;
import com.nd.module_im.contactCache.ContactCacheType;
import com.nd.module_im.im.util.ConversationUtils;
import com.nd.module_im.search_v2.pojo.GroupResult;
import com.nd.module_im.search_v2.utils.MatchTypes;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.sdk.group.Group;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;

/**
 * 群聊相关
 */
public class GroupRecentTypeSearcher implements TypeSearcher<GroupResult> {

    /**
     * Static and volatile, so it is shared by every instance and thread; search only adds entries
     * and never removes them.
     */
    private static volatile LongSparseArray<Group> GroupCache = new LongSparseArray<>();

    @Override
    public List<GroupResult> search(List<Conversation> conversationList, String keywords, boolean needMoreInfo) {
        List<GroupResult> searchResults = new ArrayList<>();

        if (conversationList == null || conversationList.size() <= 0) {
            return searchResults;
        }

        for (Conversation conversation : conversationList) {

            long contactId;
            try {
                // A non-numeric conversation ID throws here and is skipped with a printed stack
                // trace, so only numeric IDs can produce a group result.
                contactId = Long.valueOf(conversation.getConversationId());
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }

            MessageEntity type = MessageEntity.getType(conversation.getConversationId()
                    , ConversationUtils.isGroupConversation(conversation));

            if (RecentSearcher.isNeedFilter(type)) {
                continue;
            }

            if (type == MessageEntity.GROUP) {
                ContactCacheManager manager = ContactCacheManager.getInstance();
                // Unchecked cast of the GROUP cache entry; value.second carries the group, and a
                // null group skips the conversation before it is cached.
                CacheValue<Group> value = (CacheValue<Group>) manager
                        .getCache(ContactCacheType.GROUP)
                        .get(conversation.getConversationId())
                        .toBlocking()
                        .first();

                Group targetGroup = value.second;

                if (targetGroup == null) {
                    continue;
                }

                if (GroupCache == null) {
                    GroupCache = new LongSparseArray<>();
                }

                GroupCache.put(contactId, targetGroup);

                if (isMatchGroup(keywords, targetGroup, conversation)) {
                    // Every group hit is tagged START, whichever field the keywords matched.
                    GroupResult result = GroupResult.newInstance(conversation.getConversationId(),
                            conversation.getDraft(),
                            targetGroup.getGroupName(),
                            MatchTypes.START);

                    searchResults.add(result);
                }
            }
        }

        return searchResults;
    }

    private boolean isMatchGroup(String keywords, Group group, Conversation conversation) {

        // Keywords and group fields go through the same upper-casing helper, so "ab" matches a
        // group named "Abc" because "AB" is contained in "ABC". The conversation-ID fallback also
        // uses the upper-cased keywords.
        keywords = RecentSearcher.strToUpperCase(keywords);

        boolean matched = false;
        if (group != null) {
            String name = RecentSearcher.strToUpperCase(group.getGroupName());
            String sequencer = RecentSearcher.strToUpperCase(group.getSequencer());
            String fullSequencer = RecentSearcher.strToUpperCase(group.getFullSequencer());
            matched = (name != null && name.contains(keywords))
                    || (sequencer != null && sequencer.contains(keywords))
                    || (fullSequencer != null && fullSequencer.contains(keywords));
        }

        if (!matched && conversation != null) {
            matched = conversation.getConversationId().contains(keywords);
        }

        return matched;
    }

}
