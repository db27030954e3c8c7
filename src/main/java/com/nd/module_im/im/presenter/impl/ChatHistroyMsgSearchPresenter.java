/*
 * Runs keyword history searches against the conversation taken from the view at construction. Each
 * searchHistoryMsg call loads messages on the IO scheduler and reports them on the main thread,
 * keeping a busy flag that isGettingData exposes. Every subscription is also added to a composite,
 * so cancel stops only the latest search, while onDestroy stops all of them and drops the view so
 * that the null-checked callbacks are skipped.
 */
package com.nd.module_im.im.presenter.impl;

import android.support.annotation.NonNull;

import com.nd.module_im.im.presenter.IChatHistoryMsgSearchPresenter;

import java.util.List;

import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ChatHistroyMsgSearchPresenter implements IChatHistoryMsgSearchPresenter {

    private IView mSearchCallback;
    private Conversation mConversation;
    private Subscription mSearchSubscription;
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    /**
     * Set true when a load starts on the IO thread and cleared by each main-thread callback.
     */
    private boolean mIsGettingData;

    public ChatHistroyMsgSearchPresenter(@NonNull IView callback) {
        mSearchCallback = callback;
        mConversation = mSearchCallback.getConversation();
    }

    @Override
    public void searchHistoryMsg(final String key, final long offset, final int count,
                                 final String startTimeStr, final String endTimeStr) {
        // Only the most recent subscription is kept here, replacing any earlier one that may still
        // be running.
        mSearchSubscription = Observable.create(new Observable.OnSubscribe<List<ISDPMessage>>() {
            @Override
            public void call(Subscriber<? super List<ISDPMessage>> subscriber) {
                mIsGettingData = true;
                try {
                    List<ISDPMessage> res = mConversation.loadMessages(key, offset, count,
                            startTimeStr, endTimeStr);
                    // A null list from loadMessages is turned into an error, so the view gets
                    // onSearchFail rather than a null result.
                    if (res == null) {
                        subscriber.onError(new Throwable());
                        return;
                    }
                    subscriber.onNext(res);
                } catch (Exception e) {
                    subscriber.onError(e);
                } finally {
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<ISDPMessage>>() {

                    @Override
                    public void onCompleted() {
                        mIsGettingData = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        mIsGettingData = false;
                        // The view may already have been released by onDestroy, hence the null
                        // check before each callback.
                        if (mSearchCallback != null) {
                            mSearchCallback.onSearchFail();
                        }
                    }

                    @Override
                    public void onNext(List<ISDPMessage> messageList) {
                        mIsGettingData = false;
                        if (mSearchCallback != null) {
                            mSearchCallback.onSearchSuccess(messageList);
                        }
                    }
                });
        // Keeping every search in the composite lets onDestroy stop searches that
        // mSearchSubscription no longer references.
        mCompositeSubscription.add(mSearchSubscription);
    }

    @Override
    public boolean isGettingData() {
        return mIsGettingData;
    }

    @Override
    public void cancel() {
        // Only the latest search is stopped here; earlier ones stay in the composite until
        // onDestroy.
        if (mSearchSubscription != null && !mSearchSubscription.isUnsubscribed()) {
            mSearchSubscription.unsubscribe();
        }
    }

    @Override
    public void onDestroy() {
        if (mCompositeSubscription != null) {
            mCompositeSubscription.unsubscribe();
        }
        if (mSearchSubscription != null && !mSearchSubscription.isUnsubscribed()) {
            mSearchSubscription.unsubscribe();
        }
        mSearchCallback = null;
    }
}
