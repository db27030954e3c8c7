// Stand-in for the IM transport library of the maker (com.nd.sdp.im.transportlayer): a handler of
// one notification code (200xx) that the transport sends to the IM SDK's NotifyService.
package com.nd.sdp.im.transportlayer.crossprocess.notification;

import android.os.Bundle;

public interface INotificationProcessor {
    /** The notification code ("CODE" of the bundle) this handler takes. */
    int getCode();

    /** Whether the notifications of this code must be handled one after another, in order. */
    boolean isSingleThread();

    void procNotification(Bundle bundle);
}
