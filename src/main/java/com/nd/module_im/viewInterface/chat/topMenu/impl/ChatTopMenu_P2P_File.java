/*
 * A one-to-one chat top menu entry that opens the shared file list for the conversation, parsing
 * its id as a number.
 */
package com.nd.module_im.viewInterface.chat.topMenu.impl;

import android.content.Context;

import com.nd.module_im.R;
import com.nd.module_im.chatfilelist.activity.ChatFileListActivity_P2P;
import com.nd.module_im.viewInterface.chat.topMenu.IChatTopMenu;

import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.conversation.ConversationSession;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;

/**
 * 个人共享文件
 */

public class ChatTopMenu_P2P_File implements IChatTopMenu {
    @Override
    public String getName(Context context) {
        return context.getString(R.string.im_chat_top_menu_p2p_file);
    }

    @Override
    public int getICon() {
        return R.drawable.chat_icon_top_menu_file;
    }

    @Override
    public String getSortName() {
        return "file";
    }

    @Override
    public void onClick(Context context, Conversation pConv) {
        // Only a ConversationSession acts, and any other Conversation makes the click do nothing.
        // Its id must parse as a long, and getDraft() is passed as the third argument, as in the
        // group file entry.
        if (pConv instanceof ConversationSession) {
            ChatFileListActivity_P2P.startPersonChatFileListActivity(context, Long.parseLong(pConv.getConversationId()), pConv.getDraft());
        }
    }

    @Override
    public MessageEntity getConvType() {
        return MessageEntity.PERSON;
    }
}
