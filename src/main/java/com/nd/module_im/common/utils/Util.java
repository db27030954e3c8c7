/*
 * Formats a byte count as readable text.
 */
package com.nd.module_im.common.utils;

import java.util.Locale;

public final class Util {
    private Util() {
    }

    /** A byte count as text: "512B", "1.5KB", "2.0MB", "1.1GB". */
    public static String getSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double size = bytes;
        int unit = -1;
        // Divides by 1024 until the value is under 1024 or the unit reaches GB. Example: 1536
        // gives 1.5 with unit 0, "1.5KB"; larger counts stay in GB.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", size, units[unit]);
    }
}
