/*
 * Specializes the chat file list presenter for one-to-one chats: files can be deleted only by
 * their owner, and the conversation comes from the PERSON message entity.
 */
package com.nd.module_im.chatfilelist.presenter.impl;

import android.content.Context;

import com.nd.module_im.IMGlobalVariable;
import com.nd.module_im.R;
import com.nd.module_im.chatfilelist.bean.FileInfo;
import com.nd.module_im.chatfilelist.presenter.IChatFileListPresenter;

import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;

public class ChatFileListPresenter_P2P extends ChatFileListPresenter_Base {
    public ChatFileListPresenter_P2P(Context context, IChatFileListPresenter.IView view) {
        super(context, view);
    }

    @Override
    protected boolean hasRightToDelete(FileInfo fileInfo) {
        boolean result = false;

        // A null fileInfo returns false without a toast; another user's file returns false with a
        // toast.
        if (fileInfo != null) {
            // P2P自己删除自己的文件
            if (fileInfo.getOwnUid() != IMGlobalVariable.getCurrentUid()) {
                mView.toast(R.string.im_chat_cant_delte_file_belong_other);
            } else {
                result = true;
            }
        }

        return result;
    }

    @Override
    public Conversation getConversation(long contactId) {
        // Whatever the SDK returns is passed back as is; unlike the group version, no exception is
        // raised here.
        Conversation conversation = MessageEntity.PERSON.getConversation("" + contactId);
        return conversation;
    }
}
