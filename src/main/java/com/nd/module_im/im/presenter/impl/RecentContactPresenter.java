/*
 * Keeps the view's sorted recent-conversation list in step with the SDK. getConversations fills it
 * in one batch. registerImObserver then wires the SDK observer, the connection-status stream and
 * the conversation-id broadcast; all of these funnel into refresh, which rebuilds one
 * conversation's row and the unread total. Each listed conversation also gets an unread-count
 * subscription that calls refresh. onDestroy, or the matching unregister calls, must undo every
 * registration; the state they share is the subscription map and the view's SortedList.
 */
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
 * as messages come, go out, are recalled or deleted, as they are read and as a new one gets its id from the server;
 * the connection status, force-offline and the network's state.
 */
public class RecentContactPresenter implements IRecentContactPresenter {
    private final Context mContext;
    private final IView mView;
    /**
     * Set by registerImObserver and cleared by unregisterImObserver; it also tells the latter
     * whether the conversation-id receiver is registered.
     */
    private Subscription mStatusSubscription;
    private BroadcastReceiver mNetworkReceiver;
    /** Reading fires no message event: each listed conversation's unread count, by conversation id. */
    private final Map<String, Subscription> mUnreadSubscriptions = new HashMap<>();

    /** A new P2P conversation got its id from the server: the row of its local id goes, one of the new id comes. */
    private final BroadcastReceiver mConversationIdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String conversationId = intent.getStringExtra("RESULT_CONVERSATION_ID");
            String contactId = intent.getStringExtra("RESULT_CONTACT_ID");
            SortedList<IRecentConversation> list = mView.getSortedList();
            // Walks backwards so that removing a row does not shift the rows still to be visited.
            // Rows of the same contact under any other id are removed together with their unread
            // watch, so the contact is not listed twice.
            for (int i = list.size() - 1; i >= 0; i--) {
                RecentConversation recent = list.get(i).getRecentConversation();
                if (recent.getContactId().equals(contactId) && !recent.conversationId.equals(conversationId)) {
                    list.removeItemAt(i);
                    Subscription unread = mUnreadSubscriptions.remove(recent.conversationId);
                    if (unread != null) {
                        unread.unsubscribe();
                    }
                }
            }
            // Adds or updates the row under the server's id and starts its unread watch.
            refresh(conversationId);
        }
    };

    /** The SDK's observer (its scrambled names: onConnected is force-offline, onMessageFailed a recall). */
    private final ConnectionObserver mObserver = new ConnectionObserver() {
        // The view gets the status from the observable subscribed in registerImObserver instead.
        @Override
        public void onConnectionStatusChanged(IMConnectionStatus state) {
        }

        @Override
        public void onConnected() {
            mView.onForceOffLine();
        }

        // Every message callback reduces to refreshing its conversation's row; refresh ignores a
        // null or empty id.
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
            // Looked up on every call rather than kept, so it reflects the SDK's cache at the
            // moment of asking.
            return ConversationUtils.getConversationFromCache(mRecent.conversationId);
        }

        @Override
        public RecentConversation getRecentConversation() {
            return mRecent;
        }
    }

    @Override
    public void getConversations() {
        // The whole list is rebuilt from the SDK's conversations; beginBatchedUpdates holds back
        // the SortedList's change notices so they are dispatched together at endBatchedUpdates
        // rather than once per row.
        mView.setProgressVisible(true);
        SortedList<IRecentConversation> list = mView.getSortedList();
        List<Conversation> conversations = ConversationUtils.getAllConversations();
        list.beginBatchedUpdates();
        list.clear();
        for (Conversation conversation : conversations) {
            RecentConversation recent = RecentConversationFactory.instance.createRecentConversation(conversation);
            // The factory returns null for a conversation with nothing to show; that conversation
            // is left out of the list and gets no unread watch.
            if (recent != null) {
                list.add(new Item(recent));
                watchUnread(recent.conversationId, conversation);
            }
        }
        list.endBatchedUpdates();
        mView.setUnReadCount(ConversationUtils.getUnreadMessageCount());
        mView.setProgressVisible(false);
    }

    /**
     * The conversation's item is added, or put anew in its place, or removed when it has nothing. The old item is
     * removed first: the list's order reads the live conversation, so updateItemAt would find the item in its place.
     */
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
        // Example: a conversation whose last message and draft are both gone yields null here and
        // its row is dropped, while its unread subscription stays in the map, so a later unread
        // change still reaches refresh.
        if (recent == null) {
            if (index >= 0) {
                list.removeItemAt(index);
            }
        } else {
            recent.resetLastMsg();
            if (index >= 0) {
                list.removeItemAt(index);
            }
            list.add(new Item(recent));
            // watchUnread subscribes only the first time an id is seen, so repeated refreshes
            // never stack subscriptions.
            watchUnread(conversationId, conversation);
        }
        // The total is recounted on every refresh, even when only one row changed.
        mView.setUnReadCount(ConversationUtils.getUnreadMessageCount());
    }

    /** The conversation's row and the total follow its unread count (its first value is the count now). */
    private void watchUnread(final String conversationId, Conversation conversation) {
        // There is at most one subscription per id; the map holds it until the id's row is
        // replaced through the id broadcast or onDestroy runs.
        if (!mUnreadSubscriptions.containsKey(conversationId)) {
            // skip(1) drops the current count, so the subscriptions made while getConversations
            // builds the list do not refresh every row at once. observeOn keeps refresh and the
            // SortedList on the main thread.
            mUnreadSubscriptions.put(conversationId, conversation.observeUnreadCount().skip(1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Integer>() {
                        @Override
                        public void call(Integer unread) {
                            refresh(conversationId);
                        }
                    }));
        }
    }

    @Override
    public void registerImObserver() {
        // Messages, recalls and force-offline arrive through mObserver; the status arrives through
        // the observable below, delivered on the main thread.
        _IMManager.instance.addIMObserver(mObserver);
        mStatusSubscription = _IMManager.instance.getIMConnectionStatusObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<IMConnectionStatus>() {
                    @Override
                    public void call(IMConnectionStatus status) {
                        mView.onIMConnectionStatusChanged(status);
                    }
                });
        mContext.registerReceiver(mConversationIdReceiver, new IntentFilter("ACTION_GET_CONVERSATION_ID"));
    }

    @Override
    public void unregisterImObserver() {
        _IMManager.instance.removeIMObserver(mObserver);
        // The receiver is unregistered only when a status subscription exists, which pairs it with
        // an earlier registerImObserver; a second call finds null and skips it.
        if (mStatusSubscription != null) {
            mStatusSubscription.unsubscribe();
            mStatusSubscription = null;
            mContext.unregisterReceiver(mConversationIdReceiver);
        }
    }

    @Override
    public void registerNetworkChangeListener() {
        mNetworkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // A missing connectivity service or no active network counts as offline.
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
        // Undoes both registrations, then ends every unread watch; the map is cleared so that none
        // is unsubscribed twice.
        unregisterImObserver();
        unregisterNetworkChangeListener();
        for (Subscription unread : mUnreadSubscriptions.values()) {
            unread.unsubscribe();
        }
        mUnreadSubscriptions.clear();
    }

    /** Scrolls to the first conversation with unread messages after the ones shown, from the top again at the end. */
    @Override
    public void scrollToNextUnreadMsg(int firstPosition, int lastPosition, int index) {
        SortedList<IRecentConversation> list = mView.getSortedList();
        int size = list.size();
        // i runs from 1 to size, so each position is visited once, starting just after the later
        // of index and firstPosition and wrapping to 0. Example: size 10, firstPosition 3,
        // lastPosition 6 and index 2 visit 4 through 9, then 0 through 3.
        for (int i = 1; i <= size; i++) {
            int position = (Math.max(index, firstPosition) + i) % size;
            if (list.get(position).getRecentConversation().getUnreadCount() > 0) {
                // A hit off screen scrolls smoothly; a hit already on screen jumps. With no unread
                // row, or an empty list, nothing scrolls.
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
