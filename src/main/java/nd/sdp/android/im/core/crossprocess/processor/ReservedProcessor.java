/*
 * Accepts notifications under its code with an empty handler, so whatever arrives there is ignored
 * and the bundle is never read.
 */
package nd.sdp.android.im.core.crossprocess.processor;

import android.content.Context;
import android.os.Bundle;

import nd.sdp.android.im.core.crossprocess.notification.BaseNotificationProcessor;

public class ReservedProcessor extends BaseNotificationProcessor {
    public ReservedProcessor(Context context, int code) {
        super(context, code);
    }

    @Override
    public void procNotification(Bundle bundle) {
        // do nothing
    }
}
