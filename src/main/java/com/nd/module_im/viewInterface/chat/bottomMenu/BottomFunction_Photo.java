/*
 * Chat bottom-menu entry with a fixed label and icon; a tap fires the input event and starts the
 * photo picker from the Activity behind the given context.
 */
package com.nd.module_im.viewInterface.chat.bottomMenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.nd.android.sdp.common.photopicker.PhotoPickerActivity;
import com.nd.android.sdp.im_plugin_sdk.IBottomFunction;
import com.nd.module_im.R;
import com.nd.module_im.common.helper.aop.EventAspect;
import com.nd.module_im.im.fragment.ChatFragment;
import com.nd.sdp.android.common.res.StyleUtils;

/**
 * Entry that picks pictures from the gallery; the chat receives them in onActivityResult with
 * request code ChatFragment.REQUEST_CODE_LOCAL, extra "SELECTED_PHOTOS_V2".
 */
public class BottomFunction_Photo implements IBottomFunction {
    @Override
    public String getLabel(Context ctx) {
        return ctx.getString(R.string.im_chat_attach_photo);
    }

    @Override
    public int getAppResId() {
        return R.drawable.chat_bottom_icon_photo;
    }

    @Override
    public void onClick(Context context) {
        // The event fires even when context is null and nothing opens.
        EventAspect.triggerEvent("IM_talk_input", "发送图片");
        if (context != null) {
            // Unwraps a themed wrapper, because startActivityForResult is called on the Activity
            // itself.
            Activity activity = StyleUtils.contextThemeWrapperToActivity(context);
            activity.startActivityForResult(new Intent(activity, PhotoPickerActivity.class), ChatFragment.REQUEST_CODE_LOCAL);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Any instance equals any other, and hashCode depends only on the class name, so
        // collections treat all photo entries as one entry.
        if (o == null || !(o instanceof BottomFunction_Photo)) {
            return super.equals(o);
        }
        return true;
    }

    @Override
    public int hashCode() {
        return getClass().getName().hashCode();
    }
}
