// Stands in for the maker's commons library (com.nd.smartcan.commons.util.language.StringUtils): a long parsed from a
// string, with a default for a missing or malformed one.
package com.nd.smartcan.commons.util.language;

public final class StringUtils {
    private StringUtils() {
    }

    public static long parseStringToLong(String value, long defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
