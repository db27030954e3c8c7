/*
 * Contract for a clickable entry that supplies a context-dependent label, a resource id and a
 * click action.
 */
package com.nd.android.sdp.im_plugin_sdk;

import android.content.Context;

public interface IBottomFunction {
        String getLabel(Context context);

        int getAppResId();

        void onClick(Context context);
    }
