/*
 * Long-click menu item that switches the chat list into multi-select mode through a
 * ChatMultiCheckCallback supplied by setMultiCallback. isEnable stores the message and rejects
 * messages for which isBurn() is true. It enables the item only when MessageEntity.getType
 * classifies the sender as something other than an app, friend, group or PSP agent. onClick calls
 * openMultiCheck only with an Activity context and a callback set. getMessage gives an article's
 * first item as a link message and any other message unchanged.
 */
package com.nd.module_im.viewInterface.chat.longClick;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.nd.module_im.R;
import com.nd.module_im.viewInterface.chat.chatListItem.ChatMultiCheckCallback;

import java.util.ArrayList;

import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.conversation.ReceiptConversation;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;
import nd.sdp.android.im.sdk.im.message.ArticleContent;
import nd.sdp.android.im.sdk.im.message.ArticleItem;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import nd.sdp.android.im.sdk.im.message.SDPMessageFactory;

public class MenuItemMore implements IChatListLongClickMenu {

    private ISDPMessage mMessage;
    /**
     * Set from outside through setMultiCallback; while it is null, clicks do nothing.
     */
    private ChatMultiCheckCallback mCallback;

    @Override
    public String getLabel(Context ctx) {
        return ctx.getString(R.string.im_chat_item_menu_more);
    }

    public void setMultiCallback(ChatMultiCheckCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onClick(Context context) {
        if (context instanceof Activity) {
            if (mCallback != null) {
                mCallback.openMultiCheck();
            }

        }
    }

    @Override
    public boolean isEnable(ISDPMessage message) {
        // Stored before any check. There is no null guard here, so the message must be non-null or
        // isBurn throws.
        mMessage = message;
        if (message.isBurn()) {
            return false;
        }
        boolean result = false;

        Conversation conversation = _IMManager.instance.getConversation(message.getConversationId());

        // A conversation counts as a group only when it is a ReceiptConversation; a missing
        // conversation gives false.
        boolean isGroup = conversation instanceof ReceiptConversation;
        // The sender id, not the conversation id, is classified here.
        MessageEntity type = MessageEntity.getType(message.getSender(), isGroup);

        // A null type disables the item. The four agent kinds are compared by getValue, so an
        // agent sender keeps result false.
        if (type != null && (type.getValue() != MessageEntity.APP_AGENT.getValue() &&
                type.getValue() != MessageEntity.FRIEND_AGENT.getValue() &&
                type.getValue() != MessageEntity.GROUP_AGENT.getValue() &&
                type.getValue() != MessageEntity.PSP_AGENT.getValue())) {

            result = true;
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (null == o || !(o instanceof MenuItemMore)) {
            return super.equals(o);
        }
        return true;
    }

    @Override
    public int hashCode() {
        return this.getClass().getName().hashCode();
    }

    /**
     * Same conversion as the forward item: the first article item becomes a link message with href
     * as both link arguments. It returns null when nothing is stored or the article has no items.
     */
    public ISDPMessage getMessage() {
        ISDPMessage message = null;
        if ( mMessage != null ) {
            if ( mMessage instanceof ArticleContent ) {
                ArticleContent articleMsg = (ArticleContent) mMessage;
                ArrayList<ArticleItem> items = articleMsg.getItems();
                if ( items != null && !items.isEmpty() ) {
                    ArticleItem item = items.get(0);
                    String description = item.summary;
                    String title = item.title;
                    // Example: an empty summary with title "T" gives title null and description
                    // "T".
                    if ( TextUtils.isEmpty(description) ) {
                        description = item.title;
                        title = null;
                    }
                    message = SDPMessageFactory.createLinkMessage(item.href, item.href, item.pictureFile, title, description, null);
                }
            } else {
                message = mMessage;
            }
        }

        return message;
    }

}
