package com.nd.module_im.im.widget;

import android.text.style.ForegroundColorSpan;

/** Marks an "@name" in the input box with the uid it mentions ("all" for everyone). */
public class AtSpan extends ForegroundColorSpan {
    /**
     * Read back from the input text's spans to find whom the message mentions. The colour is fixed
     * for every mention.
     */
    public final String uid;

    public AtSpan(String uid) {
        super(0xFF3A8EE6);
        this.uid = uid;
    }
}
