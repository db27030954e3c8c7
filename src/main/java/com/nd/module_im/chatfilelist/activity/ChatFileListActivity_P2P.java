package com.nd.module_im.chatfilelist.activity;

import android.app.Activity;
import android.content.Context;

import com.nd.module_im.chatfilelist.presenter.IChatFileListPresenter;
import com.nd.module_im.chatfilelist.presenter.impl.ChatFileListPresenter_P2P;

/**
 * The chat-file list that the files of a person chat.
 */
public class ChatFileListActivity_P2P extends ChatFileListActivity {

    public static void startPersonChatFileListActivity(Context context, long contactId, String conversationId) {
        start(context, ChatFileListActivity_P2P.class, contactId, conversationId);
    }

    @Override
    protected int getContactType() {
        return 1;
    }

    @Override
    protected IChatFileListPresenter createPresenter() {
        return new ChatFileListPresenter_P2P(this, this);
    }

    @Override
    protected boolean isSelecting() {
        return false;
    }
}
