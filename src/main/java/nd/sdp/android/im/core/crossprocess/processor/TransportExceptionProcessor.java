/*
 * Reads an exception stored under "TRANSPORT_EXCEPTION", logs its class name and hands it to the
 * exception reporter.
 */
package nd.sdp.android.im.core.crossprocess.processor;

import android.content.Context;
import android.os.Bundle;

import com.nd.sdp.im.transportlayer.Utils.TransportLogUtils;

import nd.sdp.android.im.core.crossprocess.notification.BaseNotificationProcessor;
import nd.sdp.android.im.core.utils.ExceptionReporter;

/**
 * TransportException 处理
 */
public class TransportExceptionProcessor extends BaseNotificationProcessor {
    public TransportExceptionProcessor(Context pContext, int pCode) {
        super(pContext, pCode);
    }

    @Override
    public void procNotification(Bundle bundle) {
        // A null bundle or a missing exception is ignored. The stored serializable is cast to
        // Exception before it is logged and reported.
        if (bundle != null) {
            Exception exception = (Exception)bundle.getSerializable("TRANSPORT_EXCEPTION");
            if (exception != null) {
                TransportLogUtils.TestE("TransportExceptionProcessor", "exception type:" + exception.getClass().getCanonicalName());
                ExceptionReporter.report(exception);
            }
        }
    }
}
