package com.nd.module_im.im.widget.chat_bottom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A menu that the chat's bottom bar can show instead of its input area (a public account's menu). */
public abstract class IBottomMenuView extends LinearLayout {

    /**
     * Subclasses are told when the bar shows or hides their menu area, through onMenuAreaShow and
     * onMenuAreaHide.
     */
    public IBottomMenuView(Context context) {
        super(context);
    }

    public IBottomMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void onMenuAreaShow();

    public abstract void onMenuAreaHide();
}
