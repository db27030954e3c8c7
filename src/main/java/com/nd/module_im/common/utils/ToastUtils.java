/*
 * Shows a short toast from a string or a string resource, and does nothing for a null context.
 */
package com.nd.module_im.common.utils;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtils {
    private ToastUtils() {
    }

    public static void display(Context context, String text) {
        if (context != null) {
            // The application context is used so the toast keeps no reference to an activity.
            Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void display(Context context, int resId) {
        if (context != null) {
            display(context, context.getString(resId));
        }
    }
}
