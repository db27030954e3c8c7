/*
 * Creates a recent conversation with a fixed localized title that opens the file assistant's chat
 * fragment, without consulting the contact cache.
 */
package com.nd.module_im.viewInterface.recentConversation.conversation;

import android.content.Context;

import com.nd.module_im.R;
import com.nd.module_im.contactCache.NameValue;
import com.nd.module_im.im.bean.RecentConversation;
import com.nd.module_im.im.fragment.ChatFragment;
import com.nd.module_im.im.fragment.ChatFragment_FileAssistant;

import rx.Observable;

/** The file assistant: a fixed name, its own chat. */
public class RecentConversationCreator_FileAssistant implements IRecentConversationCreator {
    @Override
    public RecentConversation createConversation() {
        return new RecentConversation() {
            @Override
            public Observable<NameValue> getNameObservable(Context context) {
                // The name is emitted once and synchronously, and the string follows the context's
                // locale; the true flag is passed to NameValue as given.
                return Observable.just(new NameValue(true, context.getString(R.string.im_chat_file_assistant)));
            }

            @Override
            protected Class<? extends ChatFragment> getChatClass() {
                return ChatFragment_FileAssistant.class;
            }
        };
    }
}
