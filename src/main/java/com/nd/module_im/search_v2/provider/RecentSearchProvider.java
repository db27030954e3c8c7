/*
 * Adapts a TypeSearcher to the SearchProvider interface. It searches either a fixed conversation
 * list or, when none was given, every conversation fetched at search time.
 */
package com.nd.module_im.search_v2.provider;

import android.support.annotation.Nullable;

import com.nd.module_im.im.util.ConversationUtils;
import com.nd.module_im.search_v2.pojo.SearchResult;
import com.nd.module_im.search_v2.recent.TypeSearcher;

import java.util.List;

import nd.sdp.android.im.sdk.im.conversation.Conversation;

/**
 * Provider that searches the recent conversations.
 *
 * @param <T> type of the search results
 */
public class RecentSearchProvider<T extends SearchResult> implements SearchProvider<T> {

    public final TypeSearcher<T> mRecentSearcher;
    /**
     * When null, the list is re-read from ConversationUtils on every search, so results follow the
     * current conversations.
     */
    @Nullable
    private final List<Conversation> mConversations;

    public RecentSearchProvider(TypeSearcher<T> searcher) {
        this(searcher, null);
    }

    public RecentSearchProvider(TypeSearcher<T> searcher, @Nullable List<Conversation> conversations) {
        mRecentSearcher = searcher;
        mConversations = conversations;
    }

    @Override
    public List<T> search(String keywords, int offset, int limit) throws Throwable {
        List<Conversation> conversations;
        if (mConversations == null) {
            conversations = ConversationUtils.getAllConversations();
        } else {
            conversations = mConversations;
        }

        // Offset and limit are not applied and needMoreInfo is always true, so every match comes
        // back in one list; supportPage returns false to match.
        return mRecentSearcher.search(conversations, keywords, true);
    }

    @Override
    public boolean supportPage() {
        return false;
    }
}
