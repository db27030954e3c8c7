/*
 * A group-chat top menu entry that opens the chat history screen for the conversation.
 */
package com.nd.module_im.viewInterface.chat.topMenu.impl;

import android.content.Context;

import com.nd.module_im.R;
import com.nd.module_im.im.activity.ChatHistoryMsgActivity;
import com.nd.module_im.viewInterface.chat.topMenu.IChatTopMenu;
import com.nd.sdp.android.common.res.StyleUtils;

import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;

public class ChatTopMenu_GRP_History implements IChatTopMenu {
    @Override
    public String getName(Context context) {
        return context.getString(R.string.im_chat_top_menu_grp_history);
    }

    @Override
    public int getICon() {
        return R.drawable.chat_icon_top_menu_history;
    }

    @Override
    public String getSortName() {
        return "history";
    }

    @Override
    public void onClick(Context context, Conversation pConv) {
        // The context may be a theme wrapper, so it is unwrapped to its Activity before the screen
        // starts. The history screen receives the conversation's getDraft() value.
        ChatHistoryMsgActivity.start(StyleUtils.contextThemeWrapperToActivity(context), pConv.getDraft());
    }

    @Override
    public MessageEntity getConvType() {
        return MessageEntity.GROUP;
    }
}
