/*
 * Bottom-menu entry that starts ChatActivityWriting for a result with request code 4098 and 0 as
 * its third argument. BottomFunction_Writing uses the same request code with 1 in that position.
 */
package com.nd.module_im.viewInterface.chat.bottomMenu;

import android.app.Activity;
import android.content.Context;

import com.nd.android.sdp.im_plugin_sdk.IBottomFunction;
import com.nd.module_im.R;

import nd.com.handwrite.ChatActivityWriting;

public class BottomFunction_Scrawl implements IBottomFunction {
    @Override
    public String getLabel(Context ctx) {
        return ctx.getString(R.string.im_chat_attach_scrawl);
    }

    @Override
    public int getAppResId() {
        return R.drawable.chat_bottom_icon_scrawl;
    }

    @Override
    public void onClick(Context context) {
        // Only an Activity can start another for a result, so any other context makes the tap do
        // nothing.
        if (context instanceof Activity) {
            ChatActivityWriting.startForResult((Activity) context, null, 0, 4098);
        }
    }
}
