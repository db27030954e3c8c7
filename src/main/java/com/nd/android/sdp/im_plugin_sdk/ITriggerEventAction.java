/*
 * A single method that takes the context, an event id and a parameter map, and returns an array of
 * maps.
 */
package com.nd.android.sdp.im_plugin_sdk;

import android.content.Context;

import java.util.Map;

/**
 * Contract of a plugin that answers an event synchronously (FutureManager.triggerEventSync).
 */
public interface ITriggerEventAction {

    Map[] triggerEventSync(Context context, String eventId, Map param);
}
