/*
 * A recent-list entry whose title comes from the contact cache for a fixed cache type, and whose
 * chat screen is a fragment class chosen at construction. The creators in this package configure
 * one per conversation kind. contactId is held by the base class and keys the name lookup.
 */
package com.nd.module_im.viewInterface.recentConversation.conversation;

import android.content.Context;

import com.nd.module_im.contactCache.ContactCacheManager;
import com.nd.module_im.contactCache.ContactCacheType;
import com.nd.module_im.contactCache.NameValue;
import com.nd.module_im.im.bean.RecentConversation;
import com.nd.module_im.im.fragment.ChatFragment;

import rx.Observable;

/**
 * A recent conversation whose name is the contact's display name from the contact cache, and whose chat is the
 * given ChatFragment class.
 */
public class ContactRecentConversation extends RecentConversation {
    private final ContactCacheType mType;
    private final Class<? extends ChatFragment> mChatClass;

    public ContactRecentConversation(ContactCacheType type, Class<? extends ChatFragment> chatClass,
                                     boolean group) {
        mType = type;
        mChatClass = chatClass;
        // isGroup is inherited from RecentConversation and is set directly from the constructor
        // argument.
        isGroup = group;
    }

    @Override
    public Observable<NameValue> getNameObservable(Context context) {
        // The lookup needs contactId to be set on the instance before this is called.
        return ContactCacheManager.getInstance().getDisplayNameValue(mType, contactId);
    }

    @Override
    protected Class<? extends ChatFragment> getChatClass() {
        return mChatClass;
    }
}
