/*
 * One long-press menu entry; isEnable must run with the message before onClick, because onClick
 * takes no message and acts on the stored one.
 */
package com.nd.module_im.viewInterface.chat.longClick;

import android.content.Context;

import nd.sdp.android.im.sdk.im.message.ISDPMessage;

/**
 * One entry of the message long-press menu (MessageLongClickMenuFactory).
 */
public interface IChatListLongClickMenu {
    String getLabel(Context context);

    /** Whether the entry applies to this message; an entry that applies keeps it for onClick. */
    boolean isEnable(ISDPMessage message);

    void onClick(Context context);
}
