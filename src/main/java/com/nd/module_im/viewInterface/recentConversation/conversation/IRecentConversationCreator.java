/*
 * Factory contract: each call builds a new recent conversation for one conversation kind.
 */
package com.nd.module_im.viewInterface.recentConversation.conversation;

import com.nd.module_im.im.bean.RecentConversation;

/**
 * Makes the recent-list model of one kind of conversation (RecentConversationFactory initializes it).
 */
public interface IRecentConversationCreator {
    RecentConversation createConversation();
}
