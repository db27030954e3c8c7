/*
 * A group-chat top menu entry that records an analytics event and then opens the group detail
 * screen through startForResult.
 */
package com.nd.module_im.viewInterface.chat.topMenu.impl;

import android.content.Context;

import com.nd.module_im.R;
import com.nd.module_im.common.helper.aop.EventAspect;
import com.nd.module_im.group.activity.GroupDetailActivity;
import com.nd.module_im.viewInterface.chat.topMenu.IChatTopMenu;
import com.nd.sdp.android.common.res.StyleUtils;

import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;

public class ChatTopMenu_GRP_Setting implements IChatTopMenu {
    @Override
    public String getName(Context context) {
        return context.getString(R.string.im_chat_top_menu_grp_setting);
    }

    @Override
    public int getICon() {
        return R.drawable.chat_icon_top_menu_setting;
    }

    @Override
    public String getSortName() {
        return "setting";
    }

    @Override
    public void onClick(Context context, Conversation pConv) {
        // The event is fired before navigation, so it is recorded even if parsing the conversation
        // id then throws.
        EventAspect.triggerEvent("IM_group_talk_news", "群组设置");
        // The context is unwrapped to its Activity, and the conversation id must parse as a long
        // group id.
        GroupDetailActivity.startForResult(StyleUtils.contextThemeWrapperToActivity(context), Long.parseLong(pConv.getConversationId()));
    }

    @Override
    public MessageEntity getConvType() {
        return MessageEntity.GROUP;
    }
}
