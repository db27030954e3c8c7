/*
 * Picks, for each activity, between the shared NONE wrapper and a new SkinWrapper, depending on
 * whether a skin name is stored.
 */
package com.nd.ele.android.view.base;

import android.app.Activity;
import android.support.v7.app.AppCompatDelegate;

import com.nd.ele.android.view.EleCommonsManager;
import com.nd.ele.android.view.base.wrapper.SkinWrapper;

/**
 * Gives an activity its skin wrapper when a skin is in use.
 */
public final class SkinHelper {

    private SkinHelper() {
    }

    /**
     * @param savedThemeId the theme that setTheme recorded instead of applying, 0 when none
     */
    public static SkinWrapper createSkinWrapper(Activity activity, AppCompatDelegate delegate, int savedThemeId) {
        // Without a skin the recorded theme id is dropped. Every such activity shares NONE, whose
        // mustFixed is always false because its activity is null.
        if (!EleCommonsManager.INSTANCE.isHasSkin(activity)) {
            return SkinWrapper.NONE;
        }
        return new SkinWrapper(activity, savedThemeId);
    }
}
