/*
 * Top-menu "setting" entry for one-to-one chats that opens the friend detail screen on tap. For
 * the file assistant conversation it opens at once with a fixed localized name and with the
 * blacklist, add-friend and concern options turned off. For any other conversation it first looks
 * up the user's display name in the contact cache through an Rx subscription, and opens the screen
 * only when a name arrives. Both paths pass getDraft as CONVERSATION_ID and getConversationId as
 * FRIEND_ID.
 */
package com.nd.module_im.viewInterface.chat.topMenu.impl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.nd.module_im.R;
import com.nd.module_im.contactCache.ContactCacheManager;
import com.nd.module_im.contactCache.ContactCacheType;
import com.nd.module_im.im.activity.FriendDetailActivity;
import com.nd.module_im.viewInterface.chat.topMenu.IChatTopMenu;

import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;

import rx.Subscriber;

public class ChatTopMenu_P2P_Setting implements IChatTopMenu{
    @Override
    public String getName(Context context) {
        return context.getString(R.string.im_chat_top_menu_p2p_setting);
    }

    @Override
    public int getICon() {
        return R.drawable.chat_icon_top_menu_setting;
    }

    @Override
    public String getSortName() {
        return "setting";//设置
    }

    @Override
    public void onClick(final Context context, final Conversation conversation) {
        // The id is classified as a non-group conversation; only a FILE_ASSISTANT result takes the
        // first branch, and every other type goes through the contact lookup.
        MessageEntity msgEntity = MessageEntity.getType(conversation.getConversationId(), false);

        if (msgEntity == MessageEntity.FILE_ASSISTANT) {
            Intent intent = new Intent(context, FriendDetailActivity.class);
            intent.putExtra("SHOW_ADD_BLACKLIST", false);
            intent.putExtra("SHOW_ADD_FRIEND", false);
            intent.putExtra("SHOW_CONCERN_SETTING", false);
            intent.putExtra("MESSAGE_ENTITY", MessageEntity.FILE_ASSISTANT);
            intent.putExtra("CONVERSATION_NAME", context.getString(R.string.im_chat_file_assistant));
            intent.putExtra("CONVERSATION_ID", conversation.getDraft());
            intent.putExtra("FRIEND_ID", conversation.getConversationId());
            context.startActivity(intent);
        } else {
            final String id = conversation.getConversationId();
            // The screen opens from onNext, so nothing is shown until the cache emits a name;
            // onError and onCompleted do nothing, so a failed lookup opens no screen.
            ContactCacheManager.getInstance().getDisplayNameExceptKey(ContactCacheType.USER, id)
                    .subscribe(new Subscriber<CharSequence>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(CharSequence name) {
                            openFriendDetail(name);
                        }

                        private void openFriendDetail(CharSequence name) {
                            Intent intent = new Intent(context, FriendDetailActivity.class);
                            intent.putExtra("CONVERSATION_ID", conversation.getDraft());
                            intent.putExtra("FRIEND_ID", conversation.getConversationId());
                            // fall back to the contact id when no display name is known
                            String displayName = id;
                            // TextUtils.isEmpty treats both null and a zero-length name as
                            // missing, so an empty name leaves the raw id as the title.
                            if (!TextUtils.isEmpty(name)) {
                                displayName = name.toString();
                            }
                            intent.putExtra("CONVERSATION_NAME", displayName);
                            context.startActivity(intent);
                        }
                    });
        }
    }

    @Override
    public MessageEntity getConvType() {
        return MessageEntity.PERSON;
    }
}
