/*
 * Forwards a throwable to listeners of an application-wide event by putting it in a parameter map
 * and triggering the event through the app factory.
 */
package nd.sdp.android.im.core.utils;

import android.content.Context;

import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;

public class ExceptionReporter {
    /**
     * 报告调用侧异常
     */
    public static void report(Throwable throwable) {
        // A null throwable or a missing application context ends the call without raising
        // anything.
        if (throwable == null) {
            return;
        }
        final Context context = AppFactory.instance().getApplicationContext();
        if (context == null) {
            return;
        }

        final String EVENT_NAME = "report_exception_name";
        final String EVENT_PARAM_KEY = "report_exception_param_key";

        MapScriptable param = new MapScriptable();
        param.put(EVENT_PARAM_KEY, throwable);

        AppFactory.instance().triggerEvent(context, EVENT_NAME, param);
    }
}
