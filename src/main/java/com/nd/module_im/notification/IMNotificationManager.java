/*
 * Clears the status bar notifications when a chat opens, using the IM SDK's context.
 */
package com.nd.module_im.notification;

import android.app.NotificationManager;
import android.content.Context;

import nd.sdp.android.im.sdk._IMManager;

/**
 * The notifications of received IM messages.
 */
public enum IMNotificationManager {
    INSTANCE;

    /** Removes every IM notification (a chat was opened). */
    public void cancelAll() {
        Context context = _IMManager.instance.getContext();
        if (context != null) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        }
    }
}
