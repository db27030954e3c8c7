/*
 * Creates a conversation marked as a group, whose name is looked up in the group contact cache and
 * whose chat opens the group fragment.
 */
package com.nd.module_im.viewInterface.recentConversation.conversation;

import com.nd.module_im.contactCache.ContactCacheType;
import com.nd.module_im.im.bean.RecentConversation;
import com.nd.module_im.im.fragment.ChatFragment_Group;

/** Group chats: the group's name, the group chat. */
public class RecentConversationCreator_Group implements IRecentConversationCreator {
    @Override
    public RecentConversation createConversation() {
        return new ContactRecentConversation(ContactCacheType.GROUP, ChatFragment_Group.class, true);
    }
}
