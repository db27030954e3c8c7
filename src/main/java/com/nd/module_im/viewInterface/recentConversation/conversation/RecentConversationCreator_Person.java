/*
 * Creates a non-group conversation that is named through the user contact cache and whose chat
 * opens the one-to-one fragment.
 */
package com.nd.module_im.viewInterface.recentConversation.conversation;

import com.nd.module_im.contactCache.ContactCacheType;
import com.nd.module_im.im.bean.RecentConversation;
import com.nd.module_im.im.fragment.ChatFragment_P2P;

/** One-to-one chats: the user's name, the P2P chat. */
public class RecentConversationCreator_Person implements IRecentConversationCreator {
    @Override
    public RecentConversation createConversation() {
        return new ContactRecentConversation(ContactCacheType.USER, ChatFragment_P2P.class, false);
    }
}
