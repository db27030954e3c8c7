package com.nd.module_im.im.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;

/** A linear layout manager whose smooth scroll brings the target item to the top of the list. */
public class SnappingLinearLayoutManager extends LinearLayoutManager {

    public SnappingLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // The default scroller stops as soon as the target is visible. Snapping to start lines the
        // target's top up with the list's top. Only the vertical preference is changed, so a
        // horizontal layout keeps the default horizontal snap.
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }
        };
        // The position is not checked against the adapter size here.
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
