package com.nd.module_im.im.presenter.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.util.SortedList;
import android.text.TextUtils;

import com.nd.module_im.im.bean.RecentConversation;
import com.nd.module_im.im.presenter.IRecentContactPresenter;
import com.nd.module_im.im.util.ConversationUtils;
import com.nd.module_im.im.viewmodel.IRecentConversation;
import com.nd.module_im.viewInterface.recentConversation.conversation.RecentConversationFactory;

import java.util.List;

import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.IMConnectionStatus;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import nd.sdp.android.im.sdk.im.observer.ConnectionObserver;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * The recent-conversation list: the signed-in user's conversations that have a message or a draft, kept up to date
 * as messages come, go out, are recalled or deleted; the connection status, force-offline and the network's state.
 */
public class RecentContactPresenter implements IRecentContactPresenter {
    private final Context mContext;
    private final IView mView;
    private Subscription mStatusSubscription;
    private BroadcastReceiver mNetworkReceiver;

    /** The SDK's observer (its scrambled names: onConnected is force-offline, onMessageFailed a recall). */
    private final ConnectionObserver mObserver = new ConnectionObserver() {
        @Override
        public void onConnectionStatusChanged(IMConnectionStatus state) {
        }

        @Override
        public void onConnected() {
            mView.onForceOffLine();
        }

        @Override
        public void onMessageReceived(ISDPMessage message) {
            refresh(message.getConversationId());
        }

        @Override
        public void onMessageSent(ISDPMessage message) {
            refresh(message.getConversationId());
        }

        @Override
        public void onMessageFailed(ISDPMessage message) {
            refresh(message.getConversationId());
        }

        @Override
        public void onMessageChanged(ISDPMessage message, String conversationId) {
            refresh(conversationId);
        }
    };

    public RecentContactPresenter(Context context, IView view) {
        mContext = context;
        mView = view;
    }

    /** A recent-list item: the conversation is looked up by id, so it is the SDK's current one. */
    private static final class Item implements IRecentConversation {
        private final RecentConversation mRecent;

        Item(RecentConversation recent) {
            mRecent = recent;
        }

        @Override
        public Conversation getConversation() {
            return ConversationUtils.getConversationFromCache(mRecent.conversationId);
        }

        @Override
        public RecentConversation getRecentConversation() {
            return mRecent;
        }
    }

    @Override
    public void getConversations() {
        mView.setProgressVisible(true);
        SortedList<IRecentConversation> list = mView.getSortedList();
        List<Conversation> conversations = ConversationUtils.getAllConversations();
        list.beginBatchedUpdates();
        list.clear();
        for (Conversation conversation : conversations) {
            RecentConversation recent = RecentConversationFactory.instance.createRecentConversation(conversation);
            if (recent != null) {
                list.add(new Item(recent));
            }
        }
        list.endBatchedUpdates();
        mView.setUnReadCount(ConversationUtils.getUnreadMessageCount());
        mView.setProgressVisible(false);
    }

    /** The conversation's item is added, or updated and moved to its place, or removed when it has nothing. */
    private void refresh(String conversationId) {
        if (TextUtils.isEmpty(conversationId)) {
            return;
        }
        SortedList<IRecentConversation> list = mView.getSortedList();
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            if (conversationId.equals(list.get(i).getRecentConversation().conversationId)) {
                index = i;
                break;
            }
        }
        Conversation conversation = ConversationUtils.getConversationFromCache(conversationId);
        RecentConversation recent = RecentConversationFactory.instance.createRecentConversation(conversation);
        if (recent == null) {
            if (index >= 0) {
                list.removeItemAt(index);
            }
        } else {
            recent.resetLastMsg();
            if (index >= 0) {
                list.updateItemAt(index, new Item(recent));
            } else {
                list.add(new Item(recent));
            }
        }
        mView.setUnReadCount(ConversationUtils.getUnreadMessageCount());
    }

    @Override
    public void registerImObserver() {
        _IMManager.instance.addIMObserver(mObserver);
        mStatusSubscription = _IMManager.instance.getIMConnectionStatusObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<IMConnectionStatus>() {
                    @Override
                    public void call(IMConnectionStatus status) {
                        mView.onIMConnectionStatusChanged(status);
                    }
                });
    }

    @Override
    public void unregisterImObserver() {
        _IMManager.instance.removeIMObserver(mObserver);
        if (mStatusSubscription != null) {
            mStatusSubscription.unsubscribe();
            mStatusSubscription = null;
        }
    }

    @Override
    public void registerNetworkChangeListener() {
        mNetworkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
                mView.onNetworkChanged(info != null && info.isConnected());
            }
        };
        mContext.registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void unregisterNetworkChangeListener() {
        if (mNetworkReceiver != null) {
            mContext.unregisterReceiver(mNetworkReceiver);
            mNetworkReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        unregisterImObserver();
        unregisterNetworkChangeListener();
    }

    /** Scrolls to the first conversation with unread messages after the ones shown, from the top again at the end. */
    @Override
    public void scrollToNextUnreadMsg(int firstPosition, int lastPosition, int index) {
        SortedList<IRecentConversation> list = mView.getSortedList();
        int size = list.size();
        for (int i = 1; i <= size; i++) {
            int position = (Math.max(index, firstPosition) + i) % size;
            if (list.get(position).getRecentConversation().getUnreadCount() > 0) {
                if (position > lastPosition || position < firstPosition) {
                    mView.smoothScrollToPosition(position);
                } else {
                    mView.scrollToPosition(position);
                }
                return;
            }
        }
    }
}
