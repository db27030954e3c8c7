/*
 * Reserves space under each list item in getItemOffsets and paints a line into that space in
 * onDraw. Both ask hasDivider with the item's adapter position, so a skipped position gets neither
 * space nor a line.
 */
package com.nd.module_im.common.widget;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A one-pixel grey line below each item of a list, except below the items at the positions given.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint mPaint = new Paint();
    private final int[] mNoDivider;
    private final int mHeight;

    public SimpleDividerItemDecoration(Resources resources, int... noDividerPositions) {
        mNoDivider = noDividerPositions;
        // The height is the screen density in whole pixels, at least one: density 0.75 gives 1 and
        // 3.0 gives 3.
        mHeight = Math.max(1, (int) resources.getDisplayMetrics().density);
        mPaint.setColor(0xFFE0E0E0);
    }

    private boolean hasDivider(int position) {
        // This is a linear scan; an empty list means every item gets a divider.
        for (int p : mNoDivider) {
            if (p == position) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hasDivider(parent.getChildAdapterPosition(view)) ? mHeight : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(parent.getChildAdapterPosition(child))) {
                // The line spans the list's width inside its left and right padding and starts at
                // the child's bottom edge, inside the space that getItemOffsets reserved.
                c.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(),
                        child.getBottom() + mHeight, mPaint);
            }
        }
    }
}
