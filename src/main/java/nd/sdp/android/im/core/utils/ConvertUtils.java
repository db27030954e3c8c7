/*
 * Lenient string-to-long conversion that maps bad input to zero instead of throwing.
 */
package nd.sdp.android.im.core.utils;

public final class ConvertUtils {
    /**
     * Parses a decimal long; null, empty or malformed text gives 0.
     */
    public static long toLong(String value) {
        if (value == null) {
            return 0;
        }
        try {
            // Trimmed first, so " 42 " gives 42; a value beyond long's range also throws here and
            // so gives 0.
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
