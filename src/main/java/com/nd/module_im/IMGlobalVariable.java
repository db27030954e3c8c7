/*
 * Keeps static state shared by the IM screens: the signed-in uid, read fresh from UCManager on
 * every call; the conversation whose chat is open; the chat page size; and one DisplayImageOptions
 * for chat pictures.
 */
package com.nd.module_im;

import com.nd.smartcan.accountclient.CurrentUser;
import com.nd.smartcan.accountclient.UCManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * The IM UI's global state: the signed-in user, the conversation whose chat is open, the chat page size and
 * the display options of chat pictures.
 */
public final class IMGlobalVariable {
    /** Messages loaded per page of a chat. */
    public static final int CHAT_PAGE = 20;

    /**
     * Caches chat pictures in memory and on disk; the field is public and mutable, so replacing it
     * changes every chat picture shown afterward.
     */
    public static DisplayImageOptions chatDisplayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();

    /**
     * Volatile, so a write from one thread is seen by the others; it holds "" rather than null
     * when no chat is open.
     */
    private static volatile String sCurrChatConversationId = "";

    private IMGlobalVariable() {
    }

    /** The signed-in user's uid, 0 when nobody is signed in. */
    public static long getCurrentUid() {
        CurrentUser user = UCManager.getInstance().getCurrentUser();
        // Nothing is cached; 0 covers both a missing current user and a user object without
        // details.
        return user == null || user.getUser() == null ? 0 : user.getUser().getUid();
    }

    public static String getCurrentUri() {
        // Gives "0" when nobody is signed in.
        return String.valueOf(getCurrentUid());
    }

    /** The conversation whose chat is shown ("" when none). */
    public static void setCurrChatConversationId(String conversationId) {
        sCurrChatConversationId = conversationId == null ? "" : conversationId;
    }
}
