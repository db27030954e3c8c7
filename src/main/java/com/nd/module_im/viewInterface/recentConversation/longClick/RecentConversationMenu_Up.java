/*
 * Long-press menu item that pins or unpins a recent conversation. Both the label and the click
 * decide by the same test, a positive top time from ConversationUtils. The click logs an analytics
 * event and then changes the conversation's ConversationSequence extension.
 */
package com.nd.module_im.viewInterface.recentConversation.longClick;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.nd.module_im.R;
import com.nd.module_im.common.helper.aop.EventAspect;
import com.nd.module_im.im.util.ConversationUtils;
import com.nd.module_im.im.viewmodel.IRecentConversation;

import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.conversation.ConversationSequence;

/**
 * 最近会话菜单项
 */
public class RecentConversationMenu_Up implements IRecentConversationLongClickMenu {
    @NonNull
    private IRecentConversation mConversation;

    public RecentConversationMenu_Up(@NonNull IRecentConversation pConversation) {
        this.mConversation = pConversation;
    }

    @Override
    public String getLabel(Context context) {
        // The label offers the cancel text when the conversation is already pinned and the pin
        // text otherwise.
        return ConversationUtils.getTopTime(this.mConversation.getConversation()) > 0 ? context.getString(R.string.im_chat_recent_conversation_up_cancel) : context
                .getString(R.string.im_chat_recent_conversation_up);
    }

    @Override
    public void onClick(View v) {
        Conversation conversation = this.mConversation.getConversation();
        // A top time above zero counts as pinned, so this branch unpins by setting the sequence to
        // 0.
        if (ConversationUtils.getTopTime(conversation) > 0) {
            EventAspect.triggerEvent("IM_home_news", "取消置顶");
            ConversationSequence topTime = conversation.getExtension(ConversationSequence.class);
            if (topTime != null) {
                topTime.setSequence(0);
                conversation.removeItem(topTime);
            }
        } else {
            EventAspect.triggerEvent("IM_home_news", "置顶");
            ConversationSequence topTime = conversation.getExtension(ConversationSequence.class);
            // If the conversation has no ConversationSequence extension, neither branch changes
            // anything beyond sending the event.
            if (topTime != null) {
                topTime.setSequence(System.currentTimeMillis());
                conversation.removeItem(topTime);
            }
        }
    }
}
