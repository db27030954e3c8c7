/*
 * Menu entry for a one-to-one chat's top menu: it shows a localized "picture" label and icon,
 * sorts under the key "picture", applies to person conversations, and on tap opens the chat image
 * list for the conversation.
 */
package com.nd.module_im.viewInterface.chat.topMenu.impl;

import android.content.Context;

import com.nd.module_im.R;
import com.nd.module_im.im.activity.ChatImageListActivity;
import com.nd.module_im.viewInterface.chat.topMenu.IChatTopMenu;

import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;

/**
 * 单聊，“图片”菜单项
 */
public class ChatTopMenu_P2P_Picture implements IChatTopMenu{
    @Override
    public String getName(Context context) {
        return context.getString(R.string.im_chat_top_menu_p2p_picture);
    }

    @Override
    public int getICon() {
        return R.drawable.chat_icon_top_menu_picture;
    }

    @Override
    public String getSortName() {
        return "picture";//图片
    }

    @Override
    public void onClick(Context context, Conversation conversation) {
        // The conversation's getDraft value is what gets passed here, not getConversationId; the
        // settings entry passes the same value as CONVERSATION_ID.
        ChatImageListActivity.start(context, conversation.getDraft(), 0);
    }

    @Override
    public MessageEntity getConvType() {
        return MessageEntity.PERSON;
    }
}
