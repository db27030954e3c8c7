/*
 * Keeps the module's private preferences file in a static field, which init must set before clear
 * can do anything.
 */
package com.nd.android.sdp.netdisk.ui.pref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The netdisk module's stored preferences; cleared when the user logs out.
 */
public final class NetdiskPreference {

    private static final String NAME = "netdisk_preference";
    private static SharedPreferences sPreferences;

    private NetdiskPreference() {
    }

    public static void init(Context context) {
        sPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void clear() {
        // Before init the field is null and clear does nothing instead of throwing. apply writes
        // the change in the background.
        if (sPreferences != null) {
            sPreferences.edit().clear().apply();
        }
    }
}
