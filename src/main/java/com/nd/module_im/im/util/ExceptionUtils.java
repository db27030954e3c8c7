/*
 * Picks display text for a failure by walking its cause chain.
 */
package com.nd.module_im.im.util;

import android.content.Context;
import android.text.TextUtils;

import com.nd.module_im.R;

/** The text to show for a failure: its own message, else its cause's, else a general one. */
public final class ExceptionUtils {
    private ExceptionUtils() {
    }

    public static String getDisplayMessage(Context context, Throwable throwable) {
        // Example: a wrapper with no message around a cause saying "timeout" shows "timeout"; a
        // null throwable, or no message anywhere in the chain, gives the general string.
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            if (!TextUtils.isEmpty(t.getMessage())) {
                return t.getMessage();
            }
        }
        return context.getString(R.string.im_chat_operation_failed);
    }
}
