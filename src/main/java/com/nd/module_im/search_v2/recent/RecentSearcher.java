/*
 * Drives a TypeSearcher over recent conversations. It also holds helpers shared by the type
 * searchers: the agent-type filter and null-tolerant upper-casing.
 */
package com.nd.module_im.search_v2.recent;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.nd.module_im.im.util.ConversationUtils;
import com.nd.module_im.search_v2.pojo.SearchResult;

import java.util.Collections;
import java.util.List;

import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;

/**
 * 获取最近联系人信息
 */
public class RecentSearcher<T extends SearchResult> {

    private final TypeSearcher<T> mTypeSearcher;
    @Nullable
    private List<Conversation> mConversationList;

    public RecentSearcher(TypeSearcher<T> typeSearcher) {
        this(typeSearcher, null);
    }

    public RecentSearcher(TypeSearcher<T> typeSearcher, @Nullable List<Conversation> conversations) {
        this.mTypeSearcher = typeSearcher;
        this.mConversationList = conversations;
    }

    public List<T> search(String keywords, boolean needMoreInfo) {
        // Uses the supplied list or, if none, all conversations. The chosen list is sorted in
        // place by Conversation's natural order before it is handed on, so a supplied list is
        // reordered for the caller too.
        List<Conversation> conversations = mConversationList;
        if (mConversationList == null) {
            conversations = ConversationUtils.getAllConversations();
        }
        if (conversations != null) {
            Collections.sort(conversations); //会话排序
        }

        return mTypeSearcher.search(conversations, keywords, needMoreInfo);
    }

    /**
     * True for GROUP_AGENT, FRIEND_AGENT and PSP_AGENT, which the group, person and
     * official-account searchers skip.
     */
    public static boolean isNeedFilter(MessageEntity type) {
        return type == MessageEntity.GROUP_AGENT
                || type == MessageEntity.FRIEND_AGENT
                || type == MessageEntity.PSP_AGENT;
    }

    /**
     * Null or empty input is returned unchanged; anything else is upper-cased with the default
     * locale.
     */
    public static String strToUpperCase(String str) {
        if (!TextUtils.isEmpty(str)) {
            return str.toUpperCase();
        }
        return str;
    }
}
