// Stands in for the maker's commons event bus (com.nd.android.commons.bus): an in-process bus of named events,
// delivered to the receivers registered for the name, on the posting thread.
package com.nd.android.commons.bus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class EventBus {

    private static final Map<String, Set<EventReceiver>> RECEIVERS = new HashMap<>();

    private EventBus() {
    }

    public static synchronized void registerReceiver(EventReceiver receiver, String... events) {
        for (String event : events) {
            Set<EventReceiver> receivers = RECEIVERS.get(event);
            if (receivers == null) {
                receivers = new LinkedHashSet<>();
                RECEIVERS.put(event, receivers);
            }
            receivers.add(receiver);
        }
    }

    public static synchronized void unregisterReceiver(EventReceiver receiver) {
        for (Set<EventReceiver> receivers : RECEIVERS.values()) {
            receivers.remove(receiver);
        }
    }

    @SuppressWarnings("unchecked")
    public static void postEvent(String event, Object data) {
        List<EventReceiver> receivers;
        synchronized (EventBus.class) {
            Set<EventReceiver> registered = RECEIVERS.get(event);
            receivers = registered == null ? new ArrayList<EventReceiver>() : new ArrayList<>(registered);
        }
        for (EventReceiver receiver : receivers) {
            receiver.onEvent(event, data);
        }
    }
}
