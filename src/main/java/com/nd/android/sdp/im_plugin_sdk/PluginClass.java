/*
 * Two methods: a keyed read and a keyed write of arbitrary objects.
 */
package com.nd.android.sdp.im_plugin_sdk;

/**
 * What a host screen (the chat) hands to a plugin: values that the plugin reads and leaves under a key.
 */
public interface PluginClass {

    Object get(String key);

    void put(String key, Object value);
}
