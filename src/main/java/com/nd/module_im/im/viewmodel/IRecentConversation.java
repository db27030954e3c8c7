package com.nd.module_im.im.viewmodel;

import com.nd.module_im.im.bean.RecentConversation;

import nd.sdp.android.im.sdk.im.conversation.Conversation;

/**
 * An item of the recent-conversation list: the SDK's conversation and its recent-list model.
 */
public interface IRecentConversation {
    /**
     * Pairs the SDK's conversation with the recent-list model that shows it in the list.
     */
    Conversation getConversation();

    RecentConversation getRecentConversation();
}
