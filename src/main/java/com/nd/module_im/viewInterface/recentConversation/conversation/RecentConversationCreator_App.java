/*
 * Creates a non-group conversation that is named through the agent contact cache and opens the
 * system chat fragment; the friend and group agent creators build an identical one.
 */
package com.nd.module_im.viewInterface.recentConversation.conversation;

import com.nd.module_im.contactCache.ContactCacheType;
import com.nd.module_im.im.bean.RecentConversation;
import com.nd.module_im.im.fragment.ChatFragment_System;

/** Application agents: the agent's name, the system chat. */
public class RecentConversationCreator_App implements IRecentConversationCreator {
    @Override
    public RecentConversation createConversation() {
        return new ContactRecentConversation(ContactCacheType.AGENT, ChatFragment_System.class, false);
    }
}
