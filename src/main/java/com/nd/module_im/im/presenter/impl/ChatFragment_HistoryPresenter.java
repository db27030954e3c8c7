/*
 * Loads pages of conversation history for a chat screen. The conversation is read once from the
 * view at construction. Each getMoreMessages call syncs from a computed message id on the IO
 * scheduler and delivers the result to the view on the main thread, or null on failure.
 */
package com.nd.module_im.im.presenter.impl;

import android.support.annotation.NonNull;

import com.nd.module_im.im.presenter.IChatFragment_HistoryPresenter;
import com.nd.smartcan.commons.util.logger.Logger;

import nd.sdp.android.im.sdk.im.conversation.Conversation;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ChatFragment_HistoryPresenter implements IChatFragment_HistoryPresenter {

    private IView mView;
    private Conversation mConversation;

    public ChatFragment_HistoryPresenter(@NonNull IView callback) {
        mView = callback;
        mConversation = mView.getConversation();
    }

    @Override
    public void getMoreMessages(long msgId, int num, boolean isNext) {
        // A missing conversation is reported as a null result, the same signal the error handler
        // below uses for a failed sync.
        if (mConversation == null) {
            mView.onMessageGet(null);
            return;
        }

        // Paging backwards shifts the start id by the page size: msgId 100 with num 20 and isNext
        // false gives syncSince(120, 20), while isNext true gives syncSince(100, 20).
        long id = msgId + (isNext ? 0 : num);
        Observable<Conversation.ConversationSyncResult> observable = mConversation.syncSince(id, num);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Conversation.ConversationSyncResult>() {
                    @Override
                    public void call(Conversation.ConversationSyncResult result) {
                        Logger.d("getHistoryMessages", "subscribeOn:" + result);
                        mView.onMessageGet(result);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.d("getHistoryMessages", "Throwable:" + throwable.getMessage());
                        mView.onMessageGet(null);
                    }
                });
    }

}
