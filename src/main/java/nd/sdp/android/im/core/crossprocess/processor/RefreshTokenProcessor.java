/*
 * Refreshes the account token on a new background thread and starts IM when the refresh succeeds
 * and a current user exists.
 */
package nd.sdp.android.im.core.crossprocess.processor;

import android.content.Context;
import android.os.Bundle;

import com.nd.smartcan.accountclient.CurrentUser;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.core.AccountException;

import nd.sdp.android.im.core.crossprocess.notification.BaseNotificationProcessor;
import nd.sdp.android.im.sdk._IMManager;

public class RefreshTokenProcessor extends BaseNotificationProcessor {

    public RefreshTokenProcessor(Context pContext, int pCode) {
        super(pContext, pCode);
    }

    @Override
    public void procNotification(Bundle bundle) {
        // The bundle is not read. A false refresh result or a null current user leaves IM
        // unstarted. An AccountException is only printed, so the caller learns nothing of the
        // failure. Each notification starts its own thread, so repeated notifications refresh in
        // parallel.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean bOK = UCManager.getInstance().refreshToken();
                    if (bOK) {
                        CurrentUser user = UCManager.getInstance().getCurrentUser();
                        if (user != null) {
                            _IMManager.instance.startIM();
                        }
                    }
                } catch (AccountException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
