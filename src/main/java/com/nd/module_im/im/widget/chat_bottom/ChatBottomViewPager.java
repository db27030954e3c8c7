/*
 * Builds a four-column grid of buttons from the list of bottom functions. Each button shows the
 * function's icon above its label, and a tap calls that function's onClick. Every call to
 * setBottomMenuData replaces the whole grid.
 */
package com.nd.module_im.im.widget.chat_bottom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.GridLayout;
import android.widget.TextView;

import com.nd.android.sdp.im_plugin_sdk.IBottomFunction;
import com.nd.sdp.android.common.res.StyleUtils;

import java.util.List;

/** The "+" panel of the chat's bottom bar: one button for each bottom function. */
public class ChatBottomViewPager extends GridLayout {

    public ChatBottomViewPager(Context context) {
        super(context);
        // Both constructors set four columns, so rows fill left to right in groups of four.
        setColumnCount(4);
    }

    public ChatBottomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(4);
    }

    public void setBottomMenuData(List<IBottomFunction> functions) {
        // Old buttons are removed first, so calling this again with fewer functions leaves no
        // stale buttons. A null list leaves the grid empty.
        removeAllViews();
        if (functions == null) {
            return;
        }
        for (final IBottomFunction function : functions) {
            TextView item = new TextView(getContext());
            item.setGravity(Gravity.CENTER);
            item.setText(function.getLabel(getContext()));
            // The drawable goes in the top slot, so the icon sits above the text.
            item.setCompoundDrawablesWithIntrinsicBounds(0, function.getAppResId(), 0, 0);
            // the functions start their pickers for a result: they are given the chat's Activity, not the themed context
            item.setOnClickListener(v -> function.onClick(StyleUtils.contextThemeWrapperToActivity(getContext())));
            addView(item);
        }
    }
}
