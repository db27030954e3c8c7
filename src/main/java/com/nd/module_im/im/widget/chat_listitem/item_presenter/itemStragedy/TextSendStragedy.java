/*
 * Gives sent text items their link colour resource, through getLinkColor.
 */
package com.nd.module_im.im.widget.chat_listitem.item_presenter.itemStragedy;

import android.content.Context;

import com.nd.module_im.R;

public class TextSendStragedy implements ITextStragedy {
    @Override
    public int getLinkColor(Context context) {
        // Returns a resource id; the caller must resolve it to a colour.
        return R.color.im_chat_link_send;
    }
}
