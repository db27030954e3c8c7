/*
 * An enum singleton that answers, on each call, whether a skin name is stored in the shared
 * preferences.
 */
package com.nd.ele.android.view;

import android.content.Context;
import android.text.TextUtils;

/**
 * Shared state of the ele views: whether a skin is in use (its name is kept in the app's preferences
 * "ele_commons", key "skin_name").
 */
public enum EleCommonsManager {
    INSTANCE;

    private static final String PREFS = "ele_commons";
    private static final String KEY_SKIN_NAME = "skin_name";

    public boolean isHasSkin(Context context) {
        // The value is read fresh on every call. A missing key, which yields the null default, and
        // an empty name both mean no skin.
        return !TextUtils.isEmpty(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(KEY_SKIN_NAME, null));
    }
}
