package com.nd.module_im.appFactoryComponent.receiveevent.impl;

import android.content.Context;

import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;

/**
 * An event of the host that the IM component receives: the event's name, the name of the handler the component
 * registers for it, and whether it is answered synchronously (triggerEventSync).
 */
public abstract class ReceiveEvent_Base {
    private final String mEventName;
    private final String mHandlerName;
    private final boolean mSync;

    protected ReceiveEvent_Base(String eventName, String handlerName, boolean sync) {
        mEventName = eventName;
        mHandlerName = handlerName;
        mSync = sync;
    }

    public String getEventName() {
        return mEventName;
    }

    public String getHandlerName() {
        return mHandlerName;
    }

    public boolean isSync() {
        return mSync;
    }

    public abstract MapScriptable onRecieveEvent(Context context, MapScriptable param);
}
