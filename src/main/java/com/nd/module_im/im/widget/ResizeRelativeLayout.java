package com.nd.module_im.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** The chat's root: tells how much it shrank (the keyboard's height) when the keyboard opens. */
public class ResizeRelativeLayout extends RelativeLayout {

    /**
     * Receives the height lost by the layout: positive when it shrinks, negative when it grows
     * back.
     */
    public interface OnSizeChange {
        void onChange(int h);
    }

    private OnSizeChange mOnSizeChange;

    public ResizeRelativeLayout(Context context) {
        super(context);
    }

    public ResizeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChange(OnSizeChange onSizeChange) {
        mOnSizeChange = onSizeChange;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A first layout (oldh of 0) is ignored. Width changes such as rotation are also ignored,
        // so only a height change with the same width counts. A 1600 to 1000 px change reports
        // 600.
        if (mOnSizeChange != null && oldh != 0 && w == oldw) {
            mOnSizeChange.onChange(oldh - h);
        }
    }
}
