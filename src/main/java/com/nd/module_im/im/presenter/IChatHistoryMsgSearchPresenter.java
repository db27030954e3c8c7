/*
 * Contract for searching a conversation's stored messages by keyword, offset, count and time
 * range, reporting success or failure to the view, with calls to cancel and release.
 */
package com.nd.module_im.im.presenter;

import java.util.List;

import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;

public interface IChatHistoryMsgSearchPresenter {

    interface IView {

        void onSearchSuccess(List<ISDPMessage> result);

        void onSearchFail();

        Conversation getConversation();

    }

    void searchHistoryMsg(String key, long offset, int count, String startTimeStr,
                          String endTimeStr);

    boolean isGettingData();

    void cancel();

    void onDestroy();
}
