// Stands in for the hy commons event bus: named events delivered on the main thread to the @ReceiveEvents methods
// (String event, T data) of the registered objects. The receivers are kept in the maker's commons bus
// (com.nd.android.commons.bus), one per method.
package com.nd.hy.android.commons.bus;

import android.os.Handler;
import android.os.Looper;

import com.nd.android.commons.bus.EventReceiver;
import com.nd.hy.android.commons.bus.ann.ReceiveEvents;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class EventBus {

    private static final Map<Object, List<EventReceiver<Object>>> RECEIVERS = new IdentityHashMap<>();

    private EventBus() {
    }

    /** Registers the object's @ReceiveEvents methods, declared by its class or a superclass. */
    public static synchronized void register(final Object host) {
        if (RECEIVERS.containsKey(host)) {
            return;
        }
        List<EventReceiver<Object>> receivers = new ArrayList<>();
        for (Class<?> type = host.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (final Method method : type.getDeclaredMethods()) {
                ReceiveEvents events = method.getAnnotation(ReceiveEvents.class);
                if (events == null || method.getParameterTypes().length != 2) {
                    continue;
                }
                method.setAccessible(true);
                EventReceiver<Object> receiver = new EventReceiver<Object>() {
                    @Override
                    public void onEvent(String event, Object data) {
                        if (data != null && !method.getParameterTypes()[1].isInstance(data)) {
                            return;
                        }
                        try {
                            method.invoke(host, event, data);
                        } catch (IllegalAccessException e) {
                            throw new IllegalStateException(e);
                        } catch (InvocationTargetException e) {
                            throw new IllegalStateException(e.getCause());
                        }
                    }
                };
                com.nd.android.commons.bus.EventBus.registerReceiver(receiver, events.name());
                receivers.add(receiver);
            }
        }
        RECEIVERS.put(host, receivers);
    }

    public static synchronized void unregister(Object host) {
        List<EventReceiver<Object>> receivers = RECEIVERS.remove(host);
        if (receivers != null) {
            for (EventReceiver<Object> receiver : receivers) {
                com.nd.android.commons.bus.EventBus.unregisterReceiver(receiver);
            }
        }
    }

    /** Delivers at once on the main thread, else posts the delivery to it. */
    public static void postEvent(final String event, final Object data) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            com.nd.android.commons.bus.EventBus.postEvent(event, data);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    com.nd.android.commons.bus.EventBus.postEvent(event, data);
                }
            });
        }
    }
}
