/*
 * A one-to-one chat top menu entry that opens the chat history screen, choosing what to pass by
 * the conversation's concrete type.
 */
package com.nd.module_im.viewInterface.chat.topMenu.impl;

import android.content.Context;

import com.nd.module_im.R;
import com.nd.module_im.im.activity.ChatHistoryMsgActivity;
import com.nd.module_im.viewInterface.chat.topMenu.IChatTopMenu;
import com.nd.sdp.android.common.res.StyleUtils;

import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.conversation.ConversationSession;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;

public class ChatTopMenu_P2P_History implements IChatTopMenu {
    @Override
    public String getName(Context context) {
        return context.getString(R.string.im_chat_top_menu_p2p_history);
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
        // A ConversationSession passes its getTitle(). Any other Conversation passes getDraft()
        // instead, the same value the group history entry uses. Both branches unwrap the context
        // to its Activity first.
        if (pConv instanceof ConversationSession) {
            ChatHistoryMsgActivity.start(StyleUtils.contextThemeWrapperToActivity(context), ((ConversationSession) pConv).getTitle());
        } else {
            ChatHistoryMsgActivity.start(StyleUtils.contextThemeWrapperToActivity(context), pConv.getDraft());
        }
    }

    @Override
    public MessageEntity getConvType() {
        return MessageEntity.PERSON;
    }
}
