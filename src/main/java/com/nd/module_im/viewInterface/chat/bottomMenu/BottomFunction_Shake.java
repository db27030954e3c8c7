/*
 * Bottom-menu entry that runs the owner's shake action only when the network is reachable.
 * Otherwise it shows a network-error toast and stops. All instances compare equal and share one
 * hash.
 */
package com.nd.module_im.viewInterface.chat.bottomMenu;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nd.android.sdp.im_plugin_sdk.IBottomFunction;
import com.nd.module_im.R;
import com.nd.module_im.common.utils.ToastUtils;

import nd.sdp.android.im.core.utils.NetworkUtils;

import rx.functions.Action0;

public class BottomFunction_Shake implements IBottomFunction {
    @NonNull
    private Action0 mAction0;

    public BottomFunction_Shake(@NonNull Action0 action0) {
        this.mAction0 = action0;
    }

    @Override
    public String getLabel(Context ctx) {
        return ctx.getString(R.string.im_chat_attach_shake);
    }

    @Override
    public int getAppResId() {
        return R.drawable.chat_bottom_icon_shake;
    }

    @Override
    public void onClick(Context context) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.display(context, R.string.im_chat_shake_network_error);
            return;
        }
        mAction0.call();
    }

    @Override
    public boolean equals(Object o) {
        // Any other BottomFunction_Shake is equal, so two entries built with different actions
        // still count as the same menu item.
        return (o != null && o instanceof BottomFunction_Shake) || super.equals(o);
    }

    @Override
    public int hashCode() {
        return getClass().getName().hashCode();
    }
}
