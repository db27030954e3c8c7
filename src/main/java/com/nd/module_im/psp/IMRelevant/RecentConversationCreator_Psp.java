/*
 * Makes the recent-list entry for official accounts through createConversation.
 */
package com.nd.module_im.psp.IMRelevant;

import com.nd.module_im.contactCache.ContactCacheType;
import com.nd.module_im.im.bean.RecentConversation;
import com.nd.module_im.psp.ui.activity.ChatFragment_Psp;
import com.nd.module_im.viewInterface.recentConversation.conversation.ContactRecentConversation;
import com.nd.module_im.viewInterface.recentConversation.conversation.IRecentConversationCreator;

/** Official accounts: the account's name, the official-account chat. */
public class RecentConversationCreator_Psp implements IRecentConversationCreator {
    @Override
    public RecentConversation createConversation() {
        // Names come from the PSP contact cache, and a tap opens ChatFragment_Psp.
        return new ContactRecentConversation(ContactCacheType.PSP, ChatFragment_Psp.class, false);
    }
}
