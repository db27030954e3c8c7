package com.nd.module_im.im.util;

import android.content.Context;
import android.content.pm.PackageManager;

import nd.sdp.android.im.sdk._IMManager;

/** What the device lets the IM screens do. */
public final class PrivilegeManager {
    /**
     * Holds no state; every check reads the IM SDK's context at call time.
     */
    private static final PrivilegeManager INSTANCE = new PrivilegeManager();

    public static PrivilegeManager getInstance() {
        return INSTANCE;
    }

    /** Whether the device can place a phone call. */
    public boolean hasPhonePrivilege() {
        Context context = _IMManager.instance.getContext();
        // With no context yet the answer is false, so phone actions stay hidden.
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }
}
