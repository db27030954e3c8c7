/*
 * Static helpers for Activities: building the chat screen's intent, showing and dismissing
 * progress dialogs only while the Activity is alive, and hiding or showing the soft keyboard. The
 * dialog helpers check isFinishing so they don't show or dismiss a dialog on an Activity that is
 * closing.
 */
package com.nd.module_im.common.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class ActivityUtil {
    /** The chat screen that hosts the ChatFragment named by the extra CHAT_CLASS. */
    public static final String CHAT_ACTIVITY = "com.nd.module_im.im.activity.ChatActivity";
    public static final String CHAT_CLASS = "chatClass";

    private ActivityUtil() {
    }

    /**
     * The intent of the chat of a contact (uid, gid or agent uri) in the given ChatFragment class, with the
     * fragment's arguments (ChatFragment.CHAT_CONTACT_ID, CHAT_CONVID, CHAT_NAME).
     */
    public static Intent getChatIntent(Context context, String contactId, String conversationId, String name,
                                       Class<?> chatClass) {
        Intent intent = new Intent();
        // Targets the chat Activity by class name and adds the extras "contactId",
        // "conversationId" and "name", plus chatClass under CHAT_CLASS. No NEW_TASK flag is added,
        // so a non-Activity context must add one.
        intent.setClassName(context, CHAT_ACTIVITY);
        intent.putExtra("contactId", contactId);
        intent.putExtra("conversationId", conversationId);
        intent.putExtra("name", name);
        intent.putExtra(CHAT_CLASS, chatClass);
        return intent;
    }

    public static ProgressDialog showProgressDialog(Activity activity, ProgressDialog dialog, String title,
                                                    String message) {
        if (activity == null || activity.isFinishing()) {
            // A null or finishing Activity gets back the dialog passed in, which may be null, and
            // nothing is shown.
            return dialog;
        }
        if (dialog == null) {
            dialog = new ProgressDialog(activity);
            // A new dialog can't be cancelled by back or an outside touch, so callers must keep
            // the returned dialog to dismiss it later.
            dialog.setCancelable(false);
        }
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.show();
        return dialog;
    }

    public static void showProgressDialog(ProgressDialog dialog, Activity activity) {
        if (dialog != null && activity != null && !activity.isFinishing()) {
            dialog.show();
        }
    }

    public static void DismissDialog(ProgressDialog dialog, Activity activity) {
        if (dialog != null && dialog.isShowing() && activity != null && !activity.isFinishing()) {
            dialog.dismiss();
        }
    }

    public static void DismissProgressDialog(ProgressDialog dialog, Activity activity) {
        DismissDialog(dialog, activity);
    }

    public static void hideSoftInput(Context context) {
        // Only an Activity with a focused view has a window token to hide the keyboard from; for
        // any other context this does nothing.
        View focus = context instanceof Activity ? ((Activity) context).getCurrentFocus() : null;
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void showSoftInput(Context context, View view) {
        // Focus is requested first because the input method shows only for the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
