// Stands in for the hy search-tag library's EleSearchTagPlatformHelper: keeps the platform configuration and the
// application context from onInit until onDestroy.
package com.nd.hy.android.search.tag.config;

import android.content.Context;

import com.nd.hy.android.commons.util.Ln;

public final class EleSearchTagPlatformHelper {

    private static Context sContext;
    private static EleSearchTagPlatform sPlatform;

    private EleSearchTagPlatformHelper() {
    }

    public static synchronized void onInit(Context context, EleSearchTagPlatform platform) {
        sContext = context.getApplicationContext();
        sPlatform = platform;
    }

    public static void afterInit() {
        Ln.d("search-tag platform ready: " + (sPlatform != null));
    }

    public static synchronized void onDestroy() {
        sContext = null;
        sPlatform = null;
    }
}
