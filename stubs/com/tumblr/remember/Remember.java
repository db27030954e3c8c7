// Stands in for the Remember library (com.tumblr.remember, not served by Maven Central): a key-value store kept in
// the SharedPreferences named at init.
package com.tumblr.remember;

import android.content.Context;
import android.content.SharedPreferences;

public final class Remember {
    private static SharedPreferences sPrefs;

    private Remember() {
    }

    public static synchronized void init(Context context, String name) {
        sPrefs = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int fallback) {
        return sPrefs == null ? fallback : sPrefs.getInt(key, fallback);
    }

    public static void putInt(String key, int value) {
        if (sPrefs != null) {
            sPrefs.edit().putInt(key, value).apply();
        }
    }

    public static boolean getBoolean(String key, boolean fallback) {
        return sPrefs == null ? fallback : sPrefs.getBoolean(key, fallback);
    }

    public static void putBoolean(String key, boolean value) {
        if (sPrefs != null) {
            sPrefs.edit().putBoolean(key, value).apply();
        }
    }

    public static void remove(String key) {
        if (sPrefs != null) {
            sPrefs.edit().remove(key).apply();
        }
    }
}
