/*
 * Pairs an activity with the theme id that setTheme recorded in place of applying it while a skin
 * is in use.
 */
package com.nd.ele.android.view.base.wrapper;

import android.app.Activity;

/**
 * The skin of one activity, from its creation to its destruction. NONE is the activity without a skin.
 */
public class SkinWrapper {

    public static final SkinWrapper NONE = new SkinWrapper(null, 0);

    private Activity mActivity;
    private final int mSavedThemeId;

    public SkinWrapper(Activity activity, int savedThemeId) {
        mActivity = activity;
        mSavedThemeId = savedThemeId;
    }

    /**
     * True when the activity must apply the theme that setTheme only recorded while the skin was present.
     */
    public boolean mustFixed() {
        // This is false for NONE, which has no activity, after destroy, and when no theme was
        // recorded (id 0).
        return mActivity != null && mSavedThemeId != 0;
    }

    public void destroy() {
        // Drops the activity reference so the wrapper does not hold it after destruction. From
        // then on mustFixed returns false.
        mActivity = null;
    }
}
