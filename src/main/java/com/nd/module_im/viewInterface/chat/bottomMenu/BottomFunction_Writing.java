/*
 * Bottom-menu entry that records a handwriting analytics event and starts ChatActivityWriting for
 * a result with request code 4098 and 1 as its third argument. BottomFunction_Scrawl uses the same
 * request code with 0 in that position.
 */
package com.nd.module_im.viewInterface.chat.bottomMenu;

import android.app.Activity;
import android.content.Context;

import com.nd.android.sdp.im_plugin_sdk.IBottomFunction;
import com.nd.module_im.R;
import com.nd.module_im.common.helper.aop.EventAspect;

import nd.com.handwrite.ChatActivityWriting;

public class BottomFunction_Writing implements IBottomFunction {
    @Override
    public String getLabel(Context ctx) {
        return ctx.getString(R.string.im_chat_attach_writing);
    }

    @Override
    public int getAppResId() {
        return R.drawable.chat_bottom_icon_writing;
    }

    @Override
    public void onClick(Context context) {
        // A context that is not an Activity skips both the event and the launch.
        if (context instanceof Activity) {
            EventAspect.triggerEvent("IM_talk_input", "手写");
            ChatActivityWriting.startForResult((Activity) context, null, 1, 4098);
        }
    }
}
