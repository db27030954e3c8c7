/*
 * Records an analytics event only as a debug log line "eventId label" under the tag EventAspect.
 */
package com.nd.module_im.common.helper.aop;

import android.util.Log;

/**
 * Usage analytics of the IM screens: the events are written to the log.
 */
public final class EventAspect {
    private EventAspect() {
    }

    public static void triggerEvent(String eventId, String label) {
        Log.d("EventAspect", eventId + " " + label);
    }
}
