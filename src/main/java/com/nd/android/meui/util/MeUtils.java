/*
 * Static helpers shared by the me pages. They cover the signed-in uid, debounced handler messages,
 * network checks and toasts, and the page rows from a PageInfo or from configuration. They also
 * give a user lookup that turns DaoException into null, and dp-to-pixel conversion.
 */
package com.nd.android.meui.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.widget.Toast;

import com.nd.android.meui.component.MeComponent;
import com.nd.android.pagesdk.bean.PageCategoryItem;
import com.nd.android.pagesdk.bean.PageInfo;
import com.nd.smartcan.accountclient.CurrentUser;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.core.User;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.frame.exception.DaoException;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the me pages.
 */
public final class MeUtils {

    private static final String TAG = "MeUtils";
    /** A message waits this long; one of the same kind sent meanwhile takes its place (taps in a row count once). */
    private static final long MESSAGE_DELAY_MS = 200;

    private MeUtils() {
    }

    /** The signed-in user's uid, 0 for a guest. */
    public static long getUid() {
        CurrentUser currentUser = UCManager.getInstance().getCurrentUser();
        User user = currentUser == null ? null : currentUser.getUser();
        // Any missing step, no current user object or no user in it, yields 0, the value the pages
        // treat as a guest.
        return user == null ? 0 : user.getUid();
    }

    /** Sends the message after a short delay, dropping one of the same what still waiting. */
    public static void sendMessageDelayClearOld(Message msg, Handler handler) {
        // Removing by what drops every waiting message of that kind on this handler; e.g. three
        // taps 100 ms apart deliver only the last message, 200 ms after the third tap.
        handler.removeMessages(msg.what);
        handler.sendMessageDelayed(msg, MESSAGE_DELAY_MS);
    }

    public static boolean isNetWorkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /** The rows of the page, in order; null when it has none. */
    public static List<PageCategoryItem> getItemInfoList(PageInfo pageInfo) {
        // Whatever the page holds is returned as is, so null and an empty list are both possible
        // results.
        return pageInfo == null ? null : pageInfo.getItems();
    }

    /** The rows of one's own page when the server gives none: the configuration's default_items (title|uri,...). */
    public static List<PageCategoryItem> getMyDefaultItemInfoList(Context context) {
        List<PageCategoryItem> items = new ArrayList<PageCategoryItem>();
        String config = MeComponent.getProperty("default_items", "");
        // Entries are split at every comma, so a title or uri can't contain one; an empty setting
        // gives one empty entry with no bar, and so an empty list.
        for (String entry : config.split(",")) {
            int bar = entry.indexOf('|');
            if (bar > 0) {
                items.add(new PageCategoryItem(PageCategoryItem.ItemLevel.ITEM, entry.substring(0, bar).trim(),
                        entry.substring(bar + 1).trim()));
            }
        }
        return items;
    }

    /** The user with the info of the realm (the signature among it), or null when it can't be had. */
    public static User getUser(long uid, String realm, boolean forceRefresh) {
        try {
            return UCManager.getInstance().getUserById(uid, realm, forceRefresh);
        } catch (DaoException e) {
            // Only DaoException is caught; it is logged and turned into null.
            Logger.w(TAG, "user " + uid + " can't be had: " + e.getMessage());
            return null;
        }
    }

    public static int convertDipToPx(Context context, int dip) {
        // applyDimension multiplies by the screen density and round takes the nearest pixel, e.g.
        // 15 dp at density 1.5 is 22.5, which rounds to 23.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics()));
    }
}
