/*
 * Contract between the recent-conversations list and its presenter. The view exposes a SortedList
 * for the presenter to fill and receives unread counts, scroll requests, and connection, network
 * and forced-offline events. The presenter side loads conversations, registers and unregisters the
 * IM and network listeners in pairs, and finds the next unread item.
 */
package com.nd.module_im.im.presenter;

import android.support.v7.util.SortedList;

import com.nd.module_im.im.viewmodel.IRecentConversation;

import nd.sdp.android.im.sdk.im.enumConst.IMConnectionStatus;

/**
 * 最近会话PresenterI
 */
public interface IRecentContactPresenter {
    interface IView {

        void scrollToPosition(int nextUnreadItem);

        void smoothScrollToPosition(int position);

        SortedList<IRecentConversation> getSortedList();

        void setUnReadCount(Integer integer);

        void onIMConnectionStatusChanged(IMConnectionStatus status);

        void onForceOffLine();

        void onNetworkChanged(boolean isConnected);

        void setProgressVisible(boolean b);
    }

    void getConversations();

    void registerImObserver();

    void unregisterImObserver();

    void registerNetworkChangeListener();

    void unregisterNetworkChangeListener();

    void onDestroy();


    void scrollToNextUnreadMsg(int firstPosition, int lastPosition, int index);
}
