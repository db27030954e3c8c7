/*
 * Scans recent conversations for agent entries and resolves each one's display name from the
 * contact cache. It matches the keywords against the name's full pinyin, its pinyin initials and
 * the plain name, giving one AgentResult per hit in input order.
 */
package com.nd.module_im.search_v2.recent;

import android.text.TextUtils;

import com.github.stuxuhai.jpinyin.PinyinException;
import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.nd.module_im.appFactoryComponent.IMComConfig;
import com.nd.module_im.contactCache.ContactCacheManager;
import com.nd.module_im.contactCache.ContactCacheType;
import com.nd.module_im.im.util.ConversationUtils;
import com.nd.module_im.search_v2.pojo.AgentResult;
import com.nd.module_im.search_v2.utils.MatchPattern;
import com.nd.module_im.search_v2.utils.MatchTypes;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;

public class AgentRecentTypeSearcher implements TypeSearcher<AgentResult> {

    @Override
    public List<AgentResult> search(List<Conversation> conversations, String keywords, boolean needMoreInfo) {
        List<AgentResult> searchResults = new ArrayList<>();

        if (conversations == null || conversations.size() <= 0) {
            return searchResults;
        }
        for (Conversation conversation : conversations) {
            if (conversation.getConversationId().equals(MessageEntity.FILE_ASSISTANT_URI) && !IMComConfig.isFileAideVisible()) {
                //文件助手不可见时不显示
                continue;
            }
            String conversationId = conversation.getConversationId();
            MessageEntity type = MessageEntity.getType(conversationId, ConversationUtils.isGroupConversation(conversation));
            if (type == null || type.getValue() < 4) {
                continue;
            }

            ContactCacheManager manager = ContactCacheManager.getInstance();
            // Blocks the calling thread until the agent cache emits its first value; an empty
            // display name leaves the raw conversation ID as the name.
            CharSequence displayName = manager.getDisplayNameExceptKey(ContactCacheType.AGENT, conversationId).toBlocking().first();
            String name = conversationId;
            if (!TextUtils.isEmpty(displayName)) {
                name = displayName.toString();
            }

            String fullSpells;
            String firstSpell;
            try {
                // Pinyin is built with no separator and no tone marks, so a name read as zhang san
                // gives fullSpells "zhangsan" and firstSpell "zs". A PinyinException skips only
                // this conversation rather than ending the search.
                fullSpells = PinyinHelper.convertToPinyinString(name, "", PinyinFormat.WITHOUT_TONE);
                firstSpell = PinyinHelper.getShortPinyin(name);
            } catch (PinyinException e) {
                continue;
            }

            if (firstSpell == null || fullSpells == null) {
                continue;
            }

            // A fresh pattern is made per conversation and compared with full pinyin, then
            // initials, then the name; a NO_MATCH result drops the conversation. Keywords are
            // passed as given here, unlike the group and official-account searchers, which
            // upper-case them first.
            MatchPattern pattern = new MatchPattern(keywords);
            MatchTypes types = pattern.compare(fullSpells).compare(firstSpell).compare(name).match();

            if (types == MatchTypes.NO_MATCH) {
                continue;
            }

            AgentResult result = AgentResult.newInstance(type, conversationId, conversation.getDraft(), name, types);
            searchResults.add(result);
        }

        return searchResults;

    }
}
