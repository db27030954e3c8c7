package com.nd.module_im.im.widget.chat_listitem.item_presenter.itemStragedy;

import android.content.Context;

/** What differs between a text item sent and one received. */
public interface ITextStragedy {
    /** The colour resource of links in the text. */
    int getLinkColor(Context context);
}
