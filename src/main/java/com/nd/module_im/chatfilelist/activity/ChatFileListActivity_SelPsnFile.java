package com.nd.module_im.chatfilelist.activity;

import android.app.Activity;
import android.content.Context;

import com.nd.module_im.chatfilelist.presenter.IChatFileListPresenter;
import com.nd.module_im.chatfilelist.presenter.impl.ChatFileListPresenter_P2P;

/**
 * The chat-file list that picks a file of a person chat for the caller.
 */
public class ChatFileListActivity_SelPsnFile extends ChatFileListActivity {

    public static void startSelPersonChatFileListActivity(Activity activity, long contactId, int requestCode) {
        activity.startActivityForResult(intent(activity, ChatFileListActivity_SelPsnFile.class, contactId, null), requestCode);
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
        return true;
    }
}
