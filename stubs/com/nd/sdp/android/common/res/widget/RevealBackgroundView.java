// Stands in for the maker's common resource library's RevealBackgroundView: a background that grows as a circle
// from a point until it fills the view; the listener hears the states (0 not started, 1 filling, 2 finished).
package com.nd.sdp.android.common.res.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RevealBackgroundView extends View {
    public static final int STATE_NOT_STARTED = 0;
    public static final int STATE_FILL_STARTED = 1;
    public static final int STATE_FINISHED = 2;

    public interface OnStateChangeListener {
        void onStateChange(int state);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnStateChangeListener mListener;
    private int mState = STATE_NOT_STARTED;
    private int mX;
    private int mY;
    private float mRadius;

    public RevealBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFFFFFFFF);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        mListener = listener;
    }

    private void changeState(int state) {
        mState = state;
        invalidate();
        if (mListener != null) {
            mListener.onStateChange(state);
        }
    }

    public void startFromLocation(int[] location) {
        mX = location[0];
        mY = location[1];
        changeState(STATE_FILL_STARTED);
        ValueAnimator animator = ValueAnimator.ofFloat(0, (float) Math.hypot(getWidth(), getHeight()));
        animator.setDuration(400);
        animator.addUpdateListener(a -> {
            mRadius = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                changeState(STATE_FINISHED);
            }
        });
        animator.start();
    }

    public void setToFinishedFrame() {
        changeState(STATE_FINISHED);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mState == STATE_FINISHED) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
        } else if (mState == STATE_FILL_STARTED) {
            canvas.drawCircle(mX, mY, mRadius, mPaint);
        }
    }
}
