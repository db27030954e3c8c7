// Stands in for the maker's common resource library's FontPref: the chosen font size level (0..4, default 1) for the
// process, and the text style of each level.
package com.nd.sdp.android.common.res;

public final class FontPref {
    private static final int[] STYLES = {
            android.R.style.TextAppearance_Small, android.R.style.TextAppearance_Medium,
            android.R.style.TextAppearance_Large, android.R.style.TextAppearance_Large,
            android.R.style.TextAppearance_Large};
    private static int sLevel = 1;

    private FontPref() {
    }

    public static int getFontStyleLevel() {
        return sLevel;
    }

    public static void setFontStyleLevel(int level) {
        sLevel = Math.max(getMinFontStyleLevel(), Math.min(getMaxFontStyleLevel(), level));
    }

    public static int getMaxFontStyleLevel() {
        return STYLES.length - 1;
    }

    public static int getMinFontStyleLevel() {
        return 0;
    }

    public static int getFontStyle() {
        return STYLES[sLevel];
    }
}
