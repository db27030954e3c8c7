// Stands in for the maker's common resource library's StyleUtils: the Activity behind a themed context, and an
// inflater with a style applied.
package com.nd.sdp.android.common.res;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

public final class StyleUtils {
    private StyleUtils() {
    }

    public static Activity contextThemeWrapperToActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static LayoutInflater getThemeInflater(Context context, int style) {
        return LayoutInflater.from(context).cloneInContext(new ContextThemeWrapper(context, style));
    }
}
