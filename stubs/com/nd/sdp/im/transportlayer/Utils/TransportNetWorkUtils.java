// Stand-in for the IM transport library of the maker (com.nd.sdp.im.transportlayer): the network
// the device is on, read from the ConnectivityManager.
package com.nd.sdp.im.transportlayer.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nd.sdp.im.transportlayer.enumConst.IMNetwokType;

public final class TransportNetWorkUtils {

    private TransportNetWorkUtils() {
    }

    /** The type of the active network, or null when no network is connected. */
    public static IMNetwokType getCurrentNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return null;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return IMNetwokType.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return IMNetwokType.MOBILE;
            default:
                return IMNetwokType.UNKNOWN;
        }
    }
}
