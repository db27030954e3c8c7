/*
 * Chooses the message to show for a failed group operation by walking the cause chain of a
 * Throwable until it reaches a ResourceException.
 */
package com.nd.module_im.group.exception;

import android.text.TextUtils;

import com.nd.smartcan.core.restful.ResourceException;

import nd.sdp.android.im.core.SdkContext;

/**
 * The message shown for a failed group operation: the server's message when it gave one, else the
 * default message of the operation.
 */
public final class GroupExceptionUtil {
    private GroupExceptionUtil() {
    }

    /**
     * Example: a RuntimeException wrapping a ResourceException with the message "no permission"
     * returns "no permission"; with no ResourceException in the chain, or an empty message, it
     * returns the string for defaultResId from the app context.
     */
    public static String getExceptionMessage(Throwable e, int defaultResId) {
        Throwable cause = e;
        while (cause != null && !(cause instanceof ResourceException)) {
            cause = cause.getCause();
        }
        if (cause != null && !TextUtils.isEmpty(cause.getMessage())) {
            return cause.getMessage();
        }
        return SdkContext.getAppContext().getString(defaultResId);
    }
}
