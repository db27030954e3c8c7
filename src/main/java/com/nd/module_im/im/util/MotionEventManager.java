/*
 * Turns raw touches into a pinch gesture. A subclass passes every event to onTouched, which
 * records the finger distance when the second finger lands and reports each later move as a ratio
 * of that distance. The distance is cleared when the last finger lifts. The stored start distance
 * is the only state shared between calls.
 */
package com.nd.module_im.im.util;

import android.view.MotionEvent;

/**
 * Reads a two-finger gesture from the touches it is given: the second finger down calls onDoubleTouchTown, moving
 * calls onZoom with the distance of the fingers against their first distance, the last finger up calls onUp.
 */
public abstract class MotionEventManager {
    private float mStartDistance;

    /** Returns whether the event goes on to the view. */
    public boolean onTouched(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    // A third or later finger goes to the return at the end of this case, so the
                    // start distance keeps the value taken when the second finger landed.
                    mStartDistance = distance(event);
                    return onDoubleTouchTown();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // The check on the start distance blocks zooms that had no two-finger start, and
                // blocks dividing by zero when both fingers began on one spot. Fingers that start
                // 100 px apart and are now 150 px apart give onZoom(1.5, 0).
                if (event.getPointerCount() >= 2 && mStartDistance > 0) {
                    return onZoom(distance(event) / mStartDistance, 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the distance here keeps the next gesture from being measured against
                // this one.
                mStartDistance = 0;
                return onUp(event.getX(), event.getY());
            default:
                return true;
        }
    }

    /**
     * Measures only pointers 0 and 1, so callers must have checked that at least two pointers are
     * down.
     */
    private static float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    protected abstract boolean onZoom(float value, float status);

    protected abstract boolean onDoubleTouchTown();

    protected boolean onUp(float x, float y) {
        return true;
    }
}
