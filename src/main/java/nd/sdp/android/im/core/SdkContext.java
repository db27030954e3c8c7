/*
 * Static holder for the current user's uid and the application Context. The uid is read from the
 * account client's current user and cached, with zero standing for unknown. The Context is the one
 * stored by initAppContext, or otherwise the AppFactory application context. getUidString and
 * getHashedUid derive their strings from getUid.
 */
package nd.sdp.android.im.core;

import android.content.Context;

import com.nd.smartcan.accountclient.CurrentUser;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.core.User;
import com.nd.smartcan.appfactory.AppFactory;

import java.security.NoSuchAlgorithmException;

import nd.sdp.android.im.core.utils.HashUtils;

public final class SdkContext {
    /**
     * While this is zero, getUid asks the account client again on every call; an account lookup
     * failure is printed and leaves it at zero.
     */
    private static long cachedUid = 0;
    private static Context appContext = null;

    public static long getUid() {
        if (cachedUid == 0) {
            try {
                CurrentUser currentUser = UCManager.getInstance()
                        .getCurrentUser();
                if (null != currentUser) {
                    User user = currentUser.getUser();
                    if (null != user) {
                        cachedUid = user.getUid();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cachedUid;
    }

    /**
     * 获得当前用户UID
     *
     * @return 当前用户Uid
     */
    public static String getUidString() {
        // With no known user this gives "0".
        return "" + getUid();
    }

    /**
     * ApplicationContext
     *
     * @return 返回chat sdk的ApplicationContext
     */
    public static Context getAppContext() {
        return appContext == null ? AppFactory.instance().getApplicationContext() : appContext;
    }

    /**
     * Passing 0 makes the next getUid call ask the account client again.
     */
    public static void setUid(long uid) {
        cachedUid = uid;
    }

    public static void initAppContext(Context context) {
        // Only the first non-null context is kept, and later calls are ignored.
        if(appContext == null){
            appContext = context;
        }
    }

    public static String getHashedUid() {
        String uid = getUidString();

        try {
            // If the hash algorithm is unavailable, the plain uid string is returned instead.
            uid = HashUtils.hash(uid);
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }
        return uid;
    }
}
