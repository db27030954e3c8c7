/*
 * Contract for paging chat history: the presenter reads the conversation from the view and returns
 * each page through onMessageGet.
 */
package com.nd.module_im.im.presenter;

import nd.sdp.android.im.sdk.im.conversation.Conversation;

public interface IChatFragment_HistoryPresenter {
    interface IView {
        Conversation getConversation();

        void onMessageGet(Conversation.ConversationSyncResult res);

    }


    void getMoreMessages(long msgId, int num, boolean isNext);
}
