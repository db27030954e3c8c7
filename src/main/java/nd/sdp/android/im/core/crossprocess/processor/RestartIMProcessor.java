/*
 * Writes a test log line and then starts IM directly on the calling thread whenever its
 * notification arrives. The bundle is not read.
 */
package nd.sdp.android.im.core.crossprocess.processor;

import android.content.Context;
import android.os.Bundle;

import com.nd.sdp.im.transportlayer.Utils.TransportLogUtils;

import nd.sdp.android.im.core.crossprocess.notification.BaseNotificationProcessor;
import nd.sdp.android.im.sdk._IMManager;

public class RestartIMProcessor extends BaseNotificationProcessor {
    public RestartIMProcessor(Context pContext, int pCode) {
        super(pContext, pCode);
    }

    @Override
    public void procNotification(Bundle bundle) {
        TransportLogUtils.TestE("CoreService", "RestartIMProcessor");
        _IMManager.instance.startIM();
    }
}
