/*
 * Stops IM on a new background thread whenever its notification arrives, so the caller never waits
 * for stopIM. The bundle is not read.
 */
package nd.sdp.android.im.core.crossprocess.processor;

import android.content.Context;
import android.os.Bundle;

import nd.sdp.android.im.core.crossprocess.notification.BaseNotificationProcessor;
import nd.sdp.android.im.sdk._IMManager;

public class StopIMProcessor extends BaseNotificationProcessor {

    public StopIMProcessor(Context pContext, int pCode) {
        super(pContext, pCode);
    }

    @Override
    public void procNotification(Bundle bundle) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                _IMManager.instance.stopIM();
            }
        }).start();
    }
}
