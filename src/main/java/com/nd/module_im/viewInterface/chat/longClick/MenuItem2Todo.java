/*
 * Remembers the message in isEnable and, on click, opens the to-do component's create page with
 * that message's text as content.
 */
package com.nd.module_im.viewInterface.chat.longClick;

import android.content.Context;
import android.net.Uri;

import com.nd.smartcan.appfactory.AppFactory;

import nd.sdp.android.im.sdk.im.message.ITextMessage;
import com.nd.module_im.R;

import nd.sdp.android.im.sdk.im.enumConst.ContentType;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;

/**
 * Long-click item that makes a to-do of a text message in the to-do component (shown when it is there).
 */
public class MenuItem2Todo implements IChatListLongClickMenu {

    private ISDPMessage mMessage;

    @Override
    public String getLabel(Context ctx) {
        return ctx.getString(R.string.im_chat_to_todo);
    }

    @Override
    public boolean isEnable(ISDPMessage message) {
        // Burn messages never get this entry.
        if (message == null || message.isBurn()) {
            return false;
        }
        // Kept even when the type check below fails; onClick casts it to ITextMessage, so onClick
        // must only run after isEnable returned true.
        mMessage = message;
        return ContentType.getTypeByString(message.getContentType()) == ContentType.TEXT;
    }

    @Override
    public void onClick(Context context) {
        if (context == null || mMessage == null) {
            return;
        }
        // Uri.encode keeps spaces, ampersands and other reserved characters of the text inside the
        // single content value.
        AppFactory.instance().goPage(context, "cmp://com.nd.sdp.component.todolist/create?content="
                + Uri.encode(((ITextMessage) mMessage).getText()));
    }

    @Override
    public boolean equals(Object o) {
        // All instances are equal and share one hash, so collections treat every to-do entry as
        // the same entry.
        if (o == null || !(o instanceof MenuItem2Todo)) {
            return super.equals(o);
        }
        return true;
    }

    @Override
    public int hashCode() {
        return getClass().getName().hashCode();
    }
}
