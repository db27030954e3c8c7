// Stands in for the hy commons bus's ReceiveEvents: marks a method (String event, T data) of an object registered
// with com.nd.hy.android.commons.bus.EventBus as the receiver of the named events.
package com.nd.hy.android.commons.bus.ann;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReceiveEvents {

    String[] name();
}
