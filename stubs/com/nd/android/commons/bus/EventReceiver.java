// Stands in for the maker's commons event bus (com.nd.android.commons.bus): a receiver of named events.
package com.nd.android.commons.bus;

public interface EventReceiver<T> {

    void onEvent(String event, T data);
}
