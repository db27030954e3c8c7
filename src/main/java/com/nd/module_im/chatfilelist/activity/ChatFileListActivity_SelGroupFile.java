package com.nd.module_im.chatfilelist.activity;

import android.app.Activity;
import android.content.Context;

import com.nd.module_im.chatfilelist.presenter.IChatFileListPresenter;
import com.nd.module_im.chatfilelist.presenter.impl.ChatFileListPresenter_Group;

/**
 * The chat-file list that picks a file of a group chat for the caller.
 */
public class ChatFileListActivity_SelGroupFile extends ChatFileListActivity {

    public static void startSelGroupChatFileListActivity(Activity activity, long contactId, int requestCode) {
        activity.startActivityForResult(intent(activity, ChatFileListActivity_SelGroupFile.class, contactId, null), requestCode);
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
        return true;
    }
}
