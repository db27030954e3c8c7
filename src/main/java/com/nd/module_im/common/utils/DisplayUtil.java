/*
 * Converts dp to pixels rounded to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5, which
 * is 5 px.
 */
package com.nd.module_im.common.utils;

import android.content.Context;

public final class DisplayUtil {
    private DisplayUtil() {
    }

    public static int dip2px(Context context, int dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
