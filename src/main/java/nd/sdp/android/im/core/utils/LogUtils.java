/*
 * Logs with a tag built from the caller's simple class name, method and line. Each message goes to
 * a settable sink when one is set and to Android's Log otherwise. Every public log method reads
 * the call stack at a fixed depth, builds the tag and then picks the destination; the sink lives
 * in a static field shared by all callers.
 */
package nd.sdp.android.im.core.utils;

import android.text.TextUtils;
import android.util.Log;

public class LogUtils {

    public static LogSink sLogSink;

    private static String buildTag(StackTraceElement caller) {
        String tag = "%s.%s(L:%d)";
        String callerClazzName = null;
        try {
            callerClazzName = caller.getClassName();
            callerClazzName = callerClazzName.substring(callerClazzName.lastIndexOf(".") + 1);
            tag = String.format(tag, callerClazzName, caller.getMethodName(), caller.getLineNumber());
            if (!TextUtils.isEmpty("")) {
                tag = ":" + tag;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tag;
    }

    public interface LogSink {
        void debug(String tag, String content);

        void error(String tag, String content, Throwable tr);

        void info(String tag, String content);

        void warn(String tag, String content);
    }

    public static void setLogSink(LogSink logger){
        sLogSink = logger;
    }

    public static void debug(String content) {
        StackTraceElement caller = getCallerStackTrace();
        String tag = buildTag(caller);
        if (sLogSink != null) {
            sLogSink.debug(tag, content);
        }
        else {
            Log.d(tag, content);
        }
    }

    /**
     * With a sink set, only content is passed on; tagInput reaches output only in the Log
     * fallback, joined by a space.
     */
    public static void debug(String tagInput, String content) {
        StackTraceElement caller = getCallerStackTrace();
        String tag = buildTag(caller);
        if (sLogSink != null) {
            sLogSink.debug(tag, content);
        }
        else {
            Log.d(tag, tagInput + " " + content);
        }
    }

    public static void error(String content, Throwable tr) {
        StackTraceElement caller = getCallerStackTrace();
        String tag = buildTag(caller);
        if (sLogSink != null) {
            sLogSink.error(tag, content, tr);
        }
        else {
            Log.e(tag, content, tr);
        }
    }

    public static void info(String content) {
        StackTraceElement caller = getCallerStackTrace();
        String tag = buildTag(caller);
        if (sLogSink != null) {
            sLogSink.info(tag, content);
        }
        else {
            Log.i(tag, content);
        }
    }

    public static void info(String tagInput, String content) {
        StackTraceElement caller = getCallerStackTrace();
        String tag = buildTag(caller);
        if (sLogSink != null) {
            sLogSink.info(tag, content);
        }
        else {
            Log.i(tag, tagInput + "," + content);
        }
    }

    public static void warn(String tagInput, String content) {
        StackTraceElement caller = getCallerStackTrace();
        String tag = buildTag(caller);
        if (sLogSink != null) {
            sLogSink.warn(tag, content);
        }
        else {
            Log.w(tag, tagInput + " " + content);
        }
    }

    public static StackTraceElement getCallerStackTrace() {
        // The fixed index expects exactly the stack-walking frames, this method and one public
        // LogUtils method above the caller. Calling this from anywhere else, or through another
        // wrapper, yields a different frame.
        return Thread.currentThread().getStackTrace()[4];
    }
}
