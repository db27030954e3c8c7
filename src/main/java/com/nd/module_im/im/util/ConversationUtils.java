/*
 * Wraps the IM manager's conversation calls so callers never get a null list. It also reads or
 * writes the draft, pin time, unread total and @-me mark kept in conversation extensions.
 */
package com.nd.module_im.im.util;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.conversation.AtMeConversation;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.conversation.ConversationLastMessage;
import nd.sdp.android.im.sdk.im.conversation.ConversationSequence;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import nd.sdp.android.im.sdk.im.noDisturb.NoDisturbManager;

/**
 * Helpers on conversations for the IM screens. Conversation's names are the SDK's: getDraft() is the conversation
 * id, getUnreadCount() the entity group type, getCount() the unread count, removeItem saves an extension.
 */
public final class ConversationUtils {

    private ConversationUtils() {
    }

    public static List<Conversation> getAllConversations() {
        List<Conversation> list = _IMManager.instance.getAllConversations();
        // A null list from the SDK becomes a new empty list, so callers can iterate without a
        // check.
        return list == null ? new ArrayList<Conversation>() : list;
    }

    public static List<Conversation> getAllAgentConversations() {
        List<Conversation> list = _IMManager.instance.getAllAgentConversation();
        return list == null ? new ArrayList<Conversation>() : list;
    }

    public static Conversation getConversationFromCache(String conversationId) {
        return _IMManager.instance.getConversation(conversationId);
    }

    /** The draft kept with the conversation, or null. */
    public static String getDraft(Conversation conversation) {
        // No draft extension means no draft: null.
        ConversationLastMessage draft = conversation.getExtension(ConversationLastMessage.class);
        return draft == null ? null : draft.getDraft();
    }

    public static boolean isGroupConversation(Conversation conversation) {
        // A null conversation is not a group.
        return conversation != null && conversation.getUnreadCount() == EntityGroupType.GROUP.getValue();
    }

    public static boolean isNoDisturb(String conversationId) {
        return NoDisturbManager.INSTANCE.isNoDisturb(conversationId);
    }

    /** The time the conversation was pinned at, 0 when it is not pinned. */
    public static long getTopTime(Conversation conversation) {
        ConversationSequence up = conversation.getExtension(ConversationSequence.class);
        // A conversation without the sequence extension reads as unpinned.
        return up == null ? 0 : up.getSequence();
    }

    /** Pins the conversation now, or unpins it. */
    public static void switchTopTime(Conversation conversation, boolean top) {
        ConversationSequence up = conversation.getExtension(ConversationSequence.class);
        // Without the extension nothing changes, so such a conversation cannot be pinned here.
        // Pinning stores the server's time, which getTopTime then returns; unpinning stores 0.
        if (up != null) {
            up.setSequence(top ? _IMManager.instance.getServerTime() : 0);
            conversation.removeItem(up);
        }
    }

    /** The unread messages of all conversations. */
    public static int getUnreadMessageCount() {
        int count = 0;
        for (Conversation conversation : getAllConversations()) {
            // Sums over every conversation the SDK returns, fetched anew on each call, whether or
            // not it is listed.
            count += conversation.getCount();
        }
        return count;
    }

    /** Whether the conversation has an @-me mark. */
    public static boolean isConversationWithAtExtInfo(String conversationId) {
        Conversation conversation = getConversationFromCache(conversationId);
        // An unknown id, a missing extension, or a null or empty @-me list all give false.
        AtMeConversation atMe = conversation == null ? null : conversation.getExtension(AtMeConversation.class);
        return atMe != null && atMe.getAtMeInfos() != null && !atMe.getAtMeInfos().isEmpty();
    }
}
