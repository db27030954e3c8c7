/*
 * A TextView used as a progress label. startLoading cancels any fade in progress and resets the
 * view to visible, opaque and empty; updateProgress writes a whole percentage; finishLoading fades
 * the view out or hides it.
 */
package com.nd.player.view;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The player's loading indicator: shows the download's progress in percent while it runs. */
public class NdLoading extends TextView {

    public NdLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startLoading() {
        animate().cancel();
        setAlpha(1f);
        setText("");
        setVisibility(VISIBLE);
    }

    /** A total of 0 or less (unknown) leaves the last figure shown. */
    public void updateProgress(long currentSize, long totalSize) {
        if (totalSize > 0) {
            // Integer arithmetic truncates: 3000 of 8000 bytes shows 37%. The cap keeps a count
            // above the total at 100%.
            setText(Math.min(100, currentSize * 100 / totalSize) + "%");
        }
    }

    /** Hides the indicator, fading it out when animated; the listener hears the end of the fade. */
    public void finishLoading(boolean animated, Animator.AnimatorListener listener) {
        if (animated) {
            // A fade leaves the view visible at alpha 0, which is why startLoading restores an
            // alpha of 1.
            animate().alpha(0f).setListener(listener).start();
        } else {
            setVisibility(GONE);
        }
    }
}
