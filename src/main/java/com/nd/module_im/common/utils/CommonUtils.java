package com.nd.module_im.common.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.nd.smartcan.appfactory.AppFactory;

public final class CommonUtils {
    private static final String CMP = "cmp://";

    private CommonUtils() {
    }

    public static void displayToast(Context context, String text) {
        ToastUtils.display(context, text);
    }

    public static void displayToast(Context context, int resId) {
        ToastUtils.display(context, resId);
    }

    public static void callPhoneNumber(Context context, String number) {
        if (TextUtils.isEmpty(number)) {
            return;
        }
        // ACTION_DIAL opens the dialer with the number filled in but doesn't place the call; an
        // empty or null number does nothing.
        start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Opens a cmp:// page through the host; false when the url is not one. */
    public static boolean handleUrlEventAndCMP(Context context, String url) {
        if (url == null || !url.startsWith(CMP)) {
            return false;
        }
        AppFactory.instance().goPage(context, url);
        return true;
    }

    /** Opens a cmp:// page through the host, or an http(s) address in the browser. */
    public static void handleUrlEventCMPAndHttp(Context context, String url) {
        if (!handleUrlEventAndCMP(context, url) && url != null
                && (url.startsWith("http://") || url.startsWith("https://"))) {
            WebViewManager.openUrl(context, url);
        }
    }

    /** True for the "smiley://" dentry of a smiley picture. */
    public static boolean isSmileyMessage(String dentryId) {
        return dentryId != null && dentryId.startsWith("smiley://");
    }

    public static void shareContent(Context context, String text, String subject, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        start(context, Intent.createChooser(intent, title));
    }

    private static void start(Context context, Intent intent) {
        // NEW_TASK lets an application or service context start an Activity. An
        // ActivityNotFoundException is printed and dropped, so a missing handler doesn't crash the
        // caller.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
