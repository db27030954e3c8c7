/*
 * Tells the completion manager that message completion has finished whenever a non-null bundle
 * arrives. The bundle's contents are never read, and a null bundle does nothing.
 */
package nd.sdp.android.im.core.crossprocess.processor;

import android.content.Context;
import android.os.Bundle;

import nd.sdp.android.im.core.crossprocess.notification.BaseNotificationProcessor;
import nd.sdp.android.im.core.im.imCore.messageComplete.MessageCompleteManager;

public class MessageCompleteProcessor extends BaseNotificationProcessor {
    public MessageCompleteProcessor(Context pContext, int pCode) {
        super(pContext, pCode);
    }

    @Override
    public void procNotification(Bundle bundle) {
        if (bundle != null){
            MessageCompleteManager.INSTANCE.notifyCompleteFinished();
        }
    }
}
