// Stands in for the hy commons logger Ln: writes to android.util.Log.
package com.nd.hy.android.commons.util;

import android.util.Log;

public final class Ln {

    private static final String TAG = "hy";

    private Ln() {
    }

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
