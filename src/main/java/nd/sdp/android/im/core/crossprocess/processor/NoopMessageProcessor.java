/*
 * Keeps a message cache through its base class yet ignores every notification, leaving cached
 * messages and their statuses exactly as they were.
 */
package nd.sdp.android.im.core.crossprocess.processor;

import android.content.Context;
import android.os.Bundle;

import nd.sdp.android.im.core.crossprocess.notification.CachedMessageProcessor;
import nd.sdp.android.im.core.im.imCore.codec.manager.MessageCache;

public class NoopMessageProcessor extends CachedMessageProcessor {

    public NoopMessageProcessor(Context pContext, MessageCache pCache, int pCode) {
        super(pContext, pCache, pCode);
    }

    @Override
    public void procNotification(Bundle pBundle) {
    }
}
