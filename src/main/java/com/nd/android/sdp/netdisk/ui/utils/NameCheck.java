/*
 * Scans a typed name one character at a time and stops at the first forbidden one.
 */
package com.nd.android.sdp.netdisk.ui.utils;

/**
 * Checks a folder or file name typed by the user.
 */
public final class NameCheck {

    private static final String ILLEGAL = "\\/:*?\"<>|";

    private NameCheck() {
    }

    /** True when the name holds a character that a file name can't have. */
    public static boolean isError(CharSequence name) {
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // Rejected are the characters in ILLEGAL and every control character below space. For
            // example, "a/b" fails at '/', while "" passes because the loop never runs.
            if (ILLEGAL.indexOf(c) >= 0 || c < ' ') {
                return true;
            }
        }
        return false;
    }
}
