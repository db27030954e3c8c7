// Stands in for the maker's logging library (com.nd.smartcan.commons.util.logger.Logger): writes to android.util.Log.
package com.nd.smartcan.commons.util.logger;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void v(Class<?> tag, String msg) {
        v(tag.getSimpleName(), msg);
    }

    public static void d(Class<?> tag, String msg) {
        d(tag.getSimpleName(), msg);
    }

    public static void i(Class<?> tag, String msg) {
        i(tag.getSimpleName(), msg);
    }

    public static void w(Class<?> tag, String msg) {
        w(tag.getSimpleName(), msg);
    }

    public static void e(Class<?> tag, String msg) {
        e(tag.getSimpleName(), msg);
    }
}
