package com.nd.module_im.chatfilelist.activity;

import android.app.Activity;
import android.content.Context;

import com.nd.module_im.chatfilelist.presenter.IChatFileListPresenter;
import com.nd.module_im.chatfilelist.presenter.impl.ChatFileListPresenter_Group;

/**
 * The chat-file list that the files of a group chat.
 */
public class ChatFileListActivity_Group extends ChatFileListActivity {

    public static void startGroupChatFileListActivity(Context context, long contactId, String conversationId) {
        start(context, ChatFileListActivity_Group.class, contactId, conversationId);
    }

    @Override
    protected int getContactType() {
        return 2;
    }

    @Override
    protected IChatFileListPresenter createPresenter() {
        return new ChatFileListPresenter_Group(this, this);
    }

    @Override
    protected boolean isSelecting() {
        return false;
    }
}
