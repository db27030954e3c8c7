/*
 * Two callbacks with no return values; both receive the host's PluginClass, and afterCheckNoTip
 * also receives the context and the group id.
 */
package com.nd.android.sdp.im_plugin_sdk.group_ad;

import android.content.Context;

import com.nd.android.sdp.im_plugin_sdk.PluginClass;

/**
 * Contract of the group-ad plugin: told when the user acts in a chat, and after a group chat checked that it shows
 * no tip (gid: the group's id).
 */
public interface IGroupAdFunction {

    void onUserInteraction(PluginClass pluginClass);

    void afterCheckNoTip(Context context, PluginClass pluginClass, String gid);
}
