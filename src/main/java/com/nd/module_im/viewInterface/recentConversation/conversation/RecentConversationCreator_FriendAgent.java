/*
 * Creates a non-group conversation that is named through the agent contact cache and opens the
 * system chat fragment, the same setup that the app and group agent creators return.
 */
package com.nd.module_im.viewInterface.recentConversation.conversation;

import com.nd.module_im.contactCache.ContactCacheType;
import com.nd.module_im.im.bean.RecentConversation;
import com.nd.module_im.im.fragment.ChatFragment_System;

/** The friend assistant (friend requests): the agent's name, the system chat. */
public class RecentConversationCreator_FriendAgent implements IRecentConversationCreator {
    @Override
    public RecentConversation createConversation() {
        return new ContactRecentConversation(ContactCacheType.AGENT, ChatFragment_System.class, false);
    }
}
