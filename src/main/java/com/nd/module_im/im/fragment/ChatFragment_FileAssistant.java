/*
 * Specializes the chat fragment for the file-assistant conversation. When the given id is not yet
 * a known conversation, it falls back to the fixed file-assistant contact. It files that contact
 * under the agent cache and turns off the bottom menu, lifting and the detail screen.
 */
package com.nd.module_im.im.fragment;

import android.support.annotation.NonNull;

import com.nd.android.sdp.im_plugin_sdk.IBottomFunction;
import com.nd.module_im.contactCache.ContactCacheType;
import com.nd.module_im.viewInterface.chat.bottomMenu.IChatBottomFactory;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;

/**
 * The file assistant: a chat with the user's own other devices (MessageEntity.FILE_ASSISTANT); text and the files
 * picked through the chat's results, no "+" menu and no details.
 */
public class ChatFragment_FileAssistant extends ChatFragment {

    @Override
    protected void initConversation(String conversationId) {
        // An id the SDK does not know yet yields null. The file-assistant entity then builds the
        // conversation from its fixed contact URI, so mConversation is set either way before
        // afterInitConversation runs.
        mConversation = _IMManager.instance.getConversation(conversationId);
        if (mConversation == null) {
            mContactId = MessageEntity.FILE_ASSISTANT_URI;
            mConversation = MessageEntity.FILE_ASSISTANT.getConversation(mContactId);
        }
        afterInitConversation();
    }

    @Override
    protected ContactCacheType getContactCacheType() {
        return ContactCacheType.AGENT;
    }

    @Override
    protected IChatBottomFactory getBottomMenusFactory() {
        return new IChatBottomFactory() {
            @NonNull
            @Override
            public List<IBottomFunction> getMenus(@NonNull Conversation conversation) {
                // A fresh empty list on every call, so the bottom bar gets no function entries.
                return new ArrayList<>();
            }
        };
    }

    @Override
    protected boolean isSupportLift() {
        return false;
    }

    @Override
    protected void gotoDetail() {
    }
}
