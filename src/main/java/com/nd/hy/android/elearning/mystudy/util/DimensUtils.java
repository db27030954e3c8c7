/*
 * Converts dip to pixels by the screen's density, rounding to the nearest: 10 dip at density 1.33
 * gives 13.
 */
package com.nd.hy.android.elearning.mystudy.util;

import android.content.Context;

public final class DimensUtils {

    private DimensUtils() {
    }

    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
