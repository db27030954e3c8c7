/*
 * Routes LogUtils output to the smartcan Logger at matching levels.
 */
package nd.sdp.android.im.core.utils;

import com.nd.smartcan.commons.util.logger.Logger;

public class LogcatPrinter implements LogUtils.LogSink {
    @Override
    public void debug(String tag, String content) {
        Logger.d(tag, content);
    }

    @Override
    public void error(String tag, String content, Throwable tr) {
        // The stack trace text is appended to the message; a null throwable becomes the literal
        // text null.
        Logger.e(tag, content + " "+ StringUtils2.stackTraceToString(tr));
    }

    @Override
    public void info(String tag, String content) {
        Logger.i(tag, content);
    }

    @Override
    public void warn(String tag, String content) {
        Logger.w(tag, content);
    }
}
