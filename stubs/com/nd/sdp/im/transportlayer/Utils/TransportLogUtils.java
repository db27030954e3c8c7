// Stand-in for the IM transport library of the maker (com.nd.sdp.im.transportlayer): the
// transport's log, written to android.util.Log (the maker's version also uploads the Upload* lines).
package com.nd.sdp.im.transportlayer.Utils;

import android.util.Log;

public final class TransportLogUtils {

    private static final String TAG = "Transport";

    private TransportLogUtils() {
    }

    public static void E(String msg) {
        Log.e(TAG, msg);
    }

    public static void W(String msg) {
        Log.w(TAG, msg);
    }

    public static void I(String msg) {
        Log.i(TAG, msg);
    }

    public static void TestE(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void UploadLogE(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void UploadLogW(String tag, String msg) {
        Log.w(tag, msg);
    }
}
