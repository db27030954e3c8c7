// Stands in for RxPermissions (com.tbruyelle.rxpermissions, not served by Maven Central): true when every
// permission asked for is granted to the app.
package com.tbruyelle.rxpermissions;

import android.content.Context;
import android.content.pm.PackageManager;

import rx.Observable;

public final class RxPermissions {
    private final Context mContext;

    private RxPermissions(Context context) {
        mContext = context.getApplicationContext();
    }

    public static RxPermissions getInstance(Context context) {
        return new RxPermissions(context);
    }

    /**
     * This stub never asks the user: an ungranted permission gives false at once, unlike
     * RxPermissions, which shows the system request.
     */
    public Observable<Boolean> request(String... permissions) {
        for (String permission : permissions) {
            if (mContext.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return Observable.just(false);
            }
        }
        return Observable.just(true);
    }
}
