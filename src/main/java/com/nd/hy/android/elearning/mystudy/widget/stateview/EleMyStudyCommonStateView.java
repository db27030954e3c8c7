/*
 * Lays a centred progress bar or a load-failure message over the content. showLoading and
 * showLoadFail make the view visible and show only one of the two, while showContent hides the
 * whole view. Both children are built in code and stacked at the centre, so a layout that uses
 * this view declares no children.
 */
package com.nd.hy.android.elearning.mystudy.widget.stateview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.hy.android.elearning.mystudy.R;

/** Covers the content while it loads or when it failed to load; gone once the content shows. */
public class EleMyStudyCommonStateView extends FrameLayout {

    private final ProgressBar mLoading;
    private final TextView mLoadFail;

    /**
     * Only the XML-inflation constructor is declared, and until one of the show methods runs, both
     * children are visible together.
     */
    public EleMyStudyCommonStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLoading = new ProgressBar(context);
        mLoadFail = new TextView(context);
        mLoadFail.setText(R.string.ele_mystudy_load_fail);
        addView(mLoading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(mLoadFail, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void showLoading() {
        show(true);
    }

    public void showLoadFail() {
        show(false);
    }

    public void showContent() {
        // The children's visibility stays as it was; the next showLoading or showLoadFail sets
        // both again.
        setVisibility(GONE);
    }

    private void show(boolean loading) {
        setVisibility(VISIBLE);
        mLoading.setVisibility(loading ? VISIBLE : GONE);
        mLoadFail.setVisibility(loading ? GONE : VISIBLE);
    }
}
