/*
 * Names a font level from a string array, clamping out-of-range levels. Example: -1 gives the
 * first name, and a level past the end gives the last.
 */
package com.nd.module_im.im.util;

import android.content.res.Resources;

import com.nd.module_im.R;

/** The name of a font size level, for the toast after a zoom. */
public final class Font2StringUtil {
    private Font2StringUtil() {
    }

    public static String fontToString(Resources resources, int level) {
        String[] names = resources.getStringArray(R.array.im_chat_font_levels);
        return names[Math.max(0, Math.min(names.length - 1, level))];
    }
}
