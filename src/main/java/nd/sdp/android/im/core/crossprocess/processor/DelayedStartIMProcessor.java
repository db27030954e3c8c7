/*
 * Starts IM from a new background thread after a one-second sleep, without reading the bundle.
 */
package nd.sdp.android.im.core.crossprocess.processor;

import android.content.Context;
import android.os.Bundle;

import nd.sdp.android.im.core.crossprocess.notification.BaseNotificationProcessor;
import nd.sdp.android.im.sdk._IMManager;

/**
 * 延时一秒后启动IM。
 */
public class DelayedStartIMProcessor extends BaseNotificationProcessor {

    public DelayedStartIMProcessor(Context pContext, int pCode) {
        super(pContext, pCode);
    }

    @Override
    public void procNotification(Bundle bundle) {
        // Each notification gets its own thread, so the caller never waits for the sleep. An
        // interrupt or any exception from startIM is only printed, and IM stays unstarted.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    _IMManager.instance.startIM();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
