/*
 * Creates a non-group conversation whose name comes from the agent contact cache and whose chat is
 * the system fragment, matching the app and friend agent creators.
 */
package com.nd.module_im.viewInterface.recentConversation.conversation;

import com.nd.module_im.contactCache.ContactCacheType;
import com.nd.module_im.im.bean.RecentConversation;
import com.nd.module_im.im.fragment.ChatFragment_System;

/** The group assistant (group notices): the agent's name, the system chat. */
public class RecentConversationCreator_GroupAgent implements IRecentConversationCreator {
    @Override
    public RecentConversation createConversation() {
        return new ContactRecentConversation(ContactCacheType.AGENT, ChatFragment_System.class, false);
    }
}
