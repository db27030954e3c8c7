/*
 * Receives the uri given for a long-pressed avatar of a chat item.
 */
package com.nd.module_im.viewInterface.chat.chatListItem;

/**
 * A long press on the avatar of a chat item (in a group chat it mentions the sender).
 */
public interface IChatItemHeadLongClick {
    void onChatItemHeadLongClick(String uri);
}
