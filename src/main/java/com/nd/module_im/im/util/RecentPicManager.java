/*
 * Finds the newest picture in the device's media store and remembers its path in private
 * preferences once the popup has offered it. Call isLastChange first. If it is true,
 * getRecentPopup shows the picture and records its path, so isLastChange is false again until a
 * newer picture appears.
 */
package com.nd.module_im.im.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.PopupWindow;

/**
 * The "send the picture you just took" offer: the latest picture of the media store, offered once.
 */
public final class RecentPicManager {
    private static final String PREFS = "im_recent_pic";
    private static final String KEY = "last_offered";

    private RecentPicManager() {
    }

    private static String latestPicture(Context context) {
        try (Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // The query sorts by date added, newest first, and reads only the file path. An empty
            // store, a null cursor or a runtime failure such as a refused permission all give
            // null.
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Whether there is a picture newer than the one offered last. */
    public static boolean isLastChange(Context context) {
        String latest = latestPicture(context);
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Nothing in the store gives false. A picture that was never offered gives true, because
        // the saved key is then null.
        return latest != null && !latest.equals(prefs.getString(KEY, null));
    }

    /** A popup showing the latest picture; it counts as offered. */
    public static PopupWindow getRecentPopup(Context context) {
        String latest = latestPicture(context);
        if (latest == null) {
            return null;
        }
        // The path is saved before the popup is built, so the picture counts as offered even if
        // the caller never shows the popup.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, latest).apply();
        ImageView image = new ImageView(context);
        image.setImageURI(android.net.Uri.fromFile(new java.io.File(latest)));
        // The size is 200 by 200 pixels, not dp. Outside touches are allowed so that a tap
        // elsewhere can dismiss it.
        PopupWindow popup = new PopupWindow(image, 200, 200);
        popup.setOutsideTouchable(true);
        return popup;
    }
}
