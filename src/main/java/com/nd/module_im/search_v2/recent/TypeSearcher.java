/*
 * Contract for per-type searchers: filter a conversation list by keywords into typed results, with
 * needMoreInfo requesting extra detail.
 */
package com.nd.module_im.search_v2.recent;

import com.nd.module_im.search_v2.pojo.SearchResult;

import java.util.List;

import nd.sdp.android.im.sdk.im.conversation.Conversation;

/**
 * 根据类型获取最近联系人
 */
public interface TypeSearcher<T extends SearchResult> {

    List<T> search(List<Conversation> conversationList, String keywords, boolean needMoreInfo);
}
