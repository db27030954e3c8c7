/*
 * Offers copying for text messages and, when the item is chosen, puts the message text on the
 * system clipboard and shows a confirmation toast. isEnable records the message that onClick uses,
 * so it must be called first for the same message.
 */
package com.nd.module_im.viewInterface.chat.longClick;

import android.content.Context;
import android.content.ClipData;
import android.content.ClipboardManager;

import com.nd.module_im.common.utils.ToastUtils;
import nd.sdp.android.im.sdk.im.message.ITextMessage;
import com.nd.module_im.R;

import nd.sdp.android.im.sdk.im.enumConst.ContentType;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;

/**
 * Long-click item that copies the text of a text message to the clipboard.
 */
public class MenuItemCopy implements IChatListLongClickMenu {

    private ISDPMessage mMessage;

    @Override
    public String getLabel(Context ctx) {
        return ctx.getString(R.string.im_chat_copy);
    }

    @Override
    public boolean isEnable(ISDPMessage message) {
        if (message == null || message.isBurn()) {
            return false;
        }
        mMessage = message;
        // Only the parsed content type decides; a message that reports TEXT is later cast to
        // ITextMessage in onClick.
        return ContentType.getTypeByString(message.getContentType()) == ContentType.TEXT;
    }

    @Override
    public void onClick(Context context) {
        if (context == null || mMessage == null) {
            return;
        }
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is created with a null label and holds only the plain text.
        cm.setPrimaryClip(ClipData.newPlainText(null, ((ITextMessage) mMessage).getText()));
        ToastUtils.display(context, R.string.im_chat_copy_success);
    }

    @Override
    public boolean equals(Object o) {
        // All instances are equal to each other, consistent with hashCode.
        if (o == null || !(o instanceof MenuItemCopy)) {
            return super.equals(o);
        }
        return true;
    }

    @Override
    public int hashCode() {
        return getClass().getName().hashCode();
    }
}
