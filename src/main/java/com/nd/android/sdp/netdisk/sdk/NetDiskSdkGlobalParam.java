/*
 * Holds one static context, set by NetDiskSdk.onLogin; setContext keeps only the application
 * context, so no activity is held, and null clears it.
 */
package com.nd.android.sdp.netdisk.sdk;

import android.content.Context;

/**
 * The application context that the netdisk SDK works in.
 */
public final class NetDiskSdkGlobalParam {

    private static Context sContext;

    private NetDiskSdkGlobalParam() {
    }

    public static void setContext(Context context) {
        sContext = context == null ? null : context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
