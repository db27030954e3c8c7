/*
 * Occupies a notification code with a handler whose body is empty, so notifications sent under
 * that code are accepted and dropped.
 */
package nd.sdp.android.im.core.crossprocess.processor;

import android.content.Context;
import android.os.Bundle;

import nd.sdp.android.im.core.crossprocess.notification.BaseNotificationProcessor;

/**
 * 占位处理器
 */
public class PlaceholderProcessor extends BaseNotificationProcessor {
    public PlaceholderProcessor(Context pContext, int pCode) {
        super(pContext, pCode);
    }

    @Override
    public void procNotification(Bundle bundle) {

    }
}
