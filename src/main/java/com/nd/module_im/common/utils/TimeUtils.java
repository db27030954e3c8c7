/*
 * Turns a timestamp into an age in weeks, months or years, and into a clock or date string for
 * display.
 */
package com.nd.module_im.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeUtils {
    private static final long DAY = 24L * 3600 * 1000;

    private TimeUtils() {
    }

    /**
     * How long before now a message was: {0, weeks} from one week, {1, months} from one month, {2, years} from one
     * year; null when less than a week.
     */
    public static int[] getTimeDivider(long time, long now) {
        // Counts whole days, rounded down, with a month as 30 days and a year as 365. Example: 40
        // days gives {1, 1}, 400 gives {2, 1} and 6 gives null; a time after now gives negative
        // days and also null.
        long days = (now - time) / DAY;
        if (days >= 365) {
            return new int[]{2, (int) (days / 365)};
        }
        if (days >= 30) {
            return new int[]{1, (int) (days / 30)};
        }
        if (days >= 7) {
            return new int[]{0, (int) (days / 7)};
        }
        return null;
    }

    /** The time of day (HH:mm) for today, else the date and time. */
    public static String getTimeString(long time) {
        long now = System.currentTimeMillis();
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        // Today means the same calendar date in the default time zone, not the last 24 hours.
        boolean today = day.format(new Date(time)).equals(day.format(new Date(now)));
        return new SimpleDateFormat(today ? "HH:mm" : "yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }
}
