package com.nd.module_im.viewInterface.chat.chatListItem;

/**
 * Lets the long-press "more" entry switch the chat list into multi-select.
 */
public interface ChatMultiCheckCallback {
    void openMultiCheck();
}
