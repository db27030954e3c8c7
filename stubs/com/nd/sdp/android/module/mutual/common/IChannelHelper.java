// Stands in for the mutual module's IChannelHelper: a component's channel (a tab of the mutual module) as the
// module drives it: its lifecycle with the host component, its events and pages, and the fragment it shows.
package com.nd.sdp.android.module.mutual.common;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.nd.smartcan.appfactory.component.ComponentBase;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;
import com.nd.smartcan.appfactory.vm.PageUri;
import com.nd.smartcan.appfactory.vm.PageWrapper;

public interface IChannelHelper {

    void onInitChannel(Context context, ComponentBase componentBase);

    void afterInitChannel(Context context, ComponentBase componentBase);

    void onDestroyChannel();

    void dispatchChannelEvent(Context context, String method, MapScriptable param);

    /** True when the channel opened the page itself. */
    boolean goPage(Context context, PageUri pageUri);

    PageWrapper getPage(Context context, PageUri pageUri);

    Fragment getChannelFragment(String channelName);
}
