/*
 * Contract for an entry in the chat top menu: a label, an icon, a sort key, the conversation type
 * it belongs to, and the action run on a conversation.
 */
package com.nd.module_im.viewInterface.chat.topMenu;

import android.content.Context;

import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;

/**
 * 顶部按钮菜单
 */
public interface IChatTopMenu {

    String getName(Context context);

    int getICon();

    String getSortName();

    void onClick(Context context, Conversation pConv);

    MessageEntity getConvType();
}
