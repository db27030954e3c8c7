// Stands in for the PullToRefresh library (com.handmark.pulltorefresh.library.PullToRefreshBase, a fork with
// showRefreshView; not served on Maven Central): a vertical layout of a refresh indicator above the refreshable view.
// Pulling down past a threshold while the view is at its top, or setRefreshing, starts a refresh: the indicator shows
// and the OnRefreshListener is called; onRefreshComplete ends it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final View mIndicator;
    private final T mRefreshableView;
    private final int mPullThreshold;
    private OnRefreshListener<T> mListener;
    private boolean mRefreshing;
    private float mDownY = -1;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mIndicator = new ProgressBar(context);
        mIndicator.setVisibility(GONE);
        addView(mIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPullThreshold = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view shows its top, so that a pull down means a refresh. */
    protected abstract boolean isReadyForPull();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mListener = listener;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /** Shows the refresh indicator. */
    public void showRefreshView() {
        mIndicator.setVisibility(VISIBLE);
    }

    /** Starts a refresh (doScroll: whether the indicator scrolls into view) and calls the listener. */
    public void setRefreshing(boolean doScroll) {
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        // The doScroll argument is ignored here, and the indicator only turns visible, whereas the
        // library's setRefreshing(true) smoothly scrolls the refresh header into view.
        mIndicator.setVisibility(VISIBLE);
        if (mListener != null) {
            mListener.onRefresh(this);
        }
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        mIndicator.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = isReadyForPull() && !mRefreshing ? event.getY() : -1;
        }
        return mDownY >= 0 && event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getY() - mDownY > 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Nothing moves while the finger pulls in this stub, and the refresh is decided only on
        // release against the threshold, whereas the library drags the header along with the pull.
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP && mDownY >= 0 && event.getY() - mDownY >= mPullThreshold) {
            mDownY = -1;
            setRefreshing(true);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mDownY = -1;
        }
        return mDownY >= 0 || action == MotionEvent.ACTION_UP;
    }
}
