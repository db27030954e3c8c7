/*
 * A group-chat top menu entry that opens the group's shared file list, reading the conversation id
 * as a numeric group id.
 */
package com.nd.module_im.viewInterface.chat.topMenu.impl;

import android.content.Context;

import com.nd.module_im.R;
import com.nd.module_im.chatfilelist.activity.ChatFileListActivity_Group;
import com.nd.module_im.viewInterface.chat.topMenu.IChatTopMenu;

import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;

/**
 * 群共享文件
 */
public class ChatTopMenu_GRP_File implements IChatTopMenu {
    @Override
    public String getName(Context context) {
        return context.getString(R.string.im_chat_top_menu_grp_file);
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
        // Long.parseLong throws NumberFormatException if the conversation id is not numeric. The
        // conversation's getDraft() value is passed as the third argument.
        ChatFileListActivity_Group.startGroupChatFileListActivity(context, Long.parseLong(pConv.getConversationId()), pConv.getDraft());
    }

    @Override
    public MessageEntity getConvType() {
        return MessageEntity.GROUP;
    }
}
