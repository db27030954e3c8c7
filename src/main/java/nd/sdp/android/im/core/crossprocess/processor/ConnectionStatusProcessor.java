/*
 * Turns a cross-process connection status notification into an SDK-level status change. The
 * integer under "STATUS" is mapped to a transport-layer status, translated to the SDK status type
 * and handed to the message dispatcher.
 */
package nd.sdp.android.im.core.crossprocess.processor;

import android.content.Context;
import android.os.Bundle;

import com.nd.sdp.im.transportlayer.enumConst.IMConnectionLayerStatus;

import nd.sdp.android.im.core.crossprocess.notification.BaseNotificationProcessor;
import nd.sdp.android.im.core.im.MessageDispatcher;
import nd.sdp.android.im.sdk.im.enumConst.IMConnectionStatus;

public class ConnectionStatusProcessor extends BaseNotificationProcessor {
    public ConnectionStatusProcessor(Context pContext, int pCode) {
        super(pContext, pCode);
    }

    @Override
    public void procNotification(Bundle bundle) {
        // A null bundle, or a status integer with no matching transport status, is dropped
        // silently. A missing "STATUS" key reads as 0 through Bundle.getInt.
        if (bundle != null) {
            int nStatus = bundle.getInt("STATUS");
            IMConnectionLayerStatus status = IMConnectionLayerStatus.getType(nStatus);
            if (status != null) {
                MessageDispatcher.instance.onIMConnectionStatusChanged(IMConnectionStatus.translateStatus(status));
            }
        }
    }
}
