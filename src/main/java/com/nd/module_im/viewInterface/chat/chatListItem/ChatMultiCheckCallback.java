/*
 * Multi-select switch for the chat list: openMultiCheck starts it, then check and unCheck report
 * each message as it is ticked or unticked.
 */
package com.nd.module_im.viewInterface.chat.chatListItem;

import nd.sdp.android.im.sdk.im.message.ISDPMessage;

/**
 * The chat list's multi-select: switched on by the long-press "more" entry; items tell it which
 * messages are checked.
 */
public interface ChatMultiCheckCallback {
    void openMultiCheck();

    void check(ISDPMessage message);

    void unCheck(ISDPMessage message);
}
