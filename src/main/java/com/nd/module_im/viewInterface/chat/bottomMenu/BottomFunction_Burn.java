/*
 * Bottom-menu entry for burn mode. Its label shows whether the mode is already on, and a tap just
 * runs the action the owner supplied.
 */
package com.nd.module_im.viewInterface.chat.bottomMenu;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nd.android.sdp.im_plugin_sdk.IBottomFunction;
import com.nd.module_im.R;

import rx.functions.Action0;

public class BottomFunction_Burn implements IBottomFunction {

    @NonNull
    private Action0 mAction0;
    /**
     * Set only in the constructor, so a new instance is needed for the label to change after the
     * action flips the mode.
     */
    private boolean mIsBurnNow;

    public BottomFunction_Burn(@NonNull Action0 action0, boolean isBurnNow) {
        this.mAction0 = action0;
        this.mIsBurnNow = isBurnNow;
    }

    @Override
    public String getLabel(Context ctx) {
        return mIsBurnNow ? ctx.getString(R.string.im_chat_attach_burn_exit) :
                ctx.getString(R.string.im_chat_attach_burn);
    }

    @Override
    public int getAppResId() {
        return R.drawable.chat_bottom_icon_burn;
    }

    @Override
    public void onClick(Context context) {
        mAction0.call();
    }
}
