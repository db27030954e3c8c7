/*
 * Reports whether the device has an active network that is available, asking the system
 * connectivity service.
 */
package nd.sdp.android.im.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

public final class NetworkUtils {
    private static Uri PREFER_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

    public static boolean isNetworkAvailable(Context context) {
        // A null context or no active network both read as unavailable; otherwise the active
        // network's own availability flag decides.
        if (context == null) {
            return false;
        }

        boolean isNetworkAvailable = false;
        ConnectivityManager conManager =
                (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            isNetworkAvailable = networkInfo.isAvailable();
        }
        return isNetworkAvailable;
    }
}
