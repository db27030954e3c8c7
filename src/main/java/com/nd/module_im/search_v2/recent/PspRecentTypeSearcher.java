/*
 * Finds recent official-account conversations by matching the keywords against the account's name,
 * spelling and spelling index. Each numeric conversation ID is resolved through
 * OfficialAccountUtil and cached in a shared static LongSparseArray keyed by that ID. Each match
 * becomes a PspResult carrying the account URI, name, conversation draft and match type; results
 * keep input order.
 */
package com.nd.module_im.search_v2.recent;

import android.support.v4.util.LongSparseArray;

import com.nd.module_im.im.util.ConversationUtils;
import com.nd.module_im.search_v2.pojo.PspResult;
import com.nd.module_im.search_v2.utils.MatchPattern;
import com.nd.module_im.search_v2.utils.MatchTypes;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.contact.psp.OfficialAccountUtil;
import nd.sdp.android.im.contact.psp.bean.OfficialAccountDetail;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;

public class PspRecentTypeSearcher implements TypeSearcher<PspResult> {

    /**
     * Shared by every instance and thread; search only adds to it.
     */
    private static volatile LongSparseArray<OfficialAccountDetail> OfficialAccountCache = new LongSparseArray<>();

    @Override
    public List<PspResult> search(List<Conversation> conversationList, String keywords, boolean needMoreInfo) {
        List<PspResult> searchResults = new ArrayList<>();

        if (conversationList == null || conversationList.size() <= 0) {
            return searchResults;
        }

        for (Conversation conversation : conversationList) {

            long contactId;
            try {
                // Non-numeric IDs are skipped with a printed stack trace before any type check.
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

            if (type == MessageEntity.PUBLIC_NUMBER) {
                OfficialAccountDetail officialAccountDetail = OfficialAccountUtil.getAccountByUri(conversation.getConversationId());

                // A null detail skips the conversation without caching anything.
                if (officialAccountDetail == null) {
                    continue;
                }

                if (OfficialAccountCache == null) {
                    OfficialAccountCache = new LongSparseArray<>();
                }

                OfficialAccountCache.put(contactId, officialAccountDetail);

                MatchTypes types = matchOfficial(keywords, officialAccountDetail);

                if (types != MatchTypes.NO_MATCH) {
                    // The URI comes from the account detail, not the conversation ID, although the
                    // ID is what the cache is keyed by.
                    PspResult result = PspResult.newInstance(String.valueOf(officialAccountDetail.getUri()),
                            officialAccountDetail.getPsp_name(),
                            conversation.getDraft(),
                            types);

                    searchResults.add(result);
                }

            }
        }

        return searchResults;
    }

    private MatchTypes matchOfficial(String keywords, OfficialAccountDetail account) {
        // Only the keywords are upper-cased here; name, spell and spellIdx reach MatchPattern
        // unchanged. A null account yields NO_MATCH.
        keywords = RecentSearcher.strToUpperCase(keywords);

        MatchTypes types = MatchTypes.NO_MATCH;
        if (account != null) {
            String name = account.getPsp_name();
            String spell = account.getSpell();
            String spellIdx = account.getSpell_idx();

            MatchPattern pattern = new MatchPattern(keywords);
            types = pattern.compare(name).compare(spell).compare(spellIdx).match();
        }
        return types;
    }
}
