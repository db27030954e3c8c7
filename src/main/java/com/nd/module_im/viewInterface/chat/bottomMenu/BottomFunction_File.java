/*
 * Bottom-menu entry for sending a local file. After recording an analytics event, it starts
 * LocalFileExplorerActivity for a result with request code 4100 from the Activity behind the given
 * Context, so the pick returns to that Activity. All instances compare equal and share one hash.
 */
package com.nd.module_im.viewInterface.chat.bottomMenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.nd.android.sdp.im_plugin_sdk.IBottomFunction;
import com.nd.android.sdp.module_file_explorer.LocalFileExplorerActivity;
import com.nd.module_im.R;
import com.nd.module_im.common.helper.aop.EventAspect;
import com.nd.sdp.android.common.res.StyleUtils;

public class BottomFunction_File implements IBottomFunction {
    @Override
    public String getLabel(Context ctx) {
        return ctx.getString(R.string.im_chat_attach_file);
    }

    @Override
    public int getAppResId() {
        return R.drawable.chat_bottom_icon_folder;
    }

    @Override
    public void onClick(final Context context) {
        EventAspect.triggerEvent("IM_talk_input", "发送文件");
        // A null context skips the explorer, but the event has already been recorded.
        if (context != null) {
            selectFileFromLocal(context);
        }
    }

    /**
     * 从本地文件夹选择
     * */
    private void selectFileFromLocal(Context context) {
        Intent intent = new Intent(context, LocalFileExplorerActivity.class);
        Activity activity = StyleUtils.contextThemeWrapperToActivity(context);
        activity.startActivityForResult(intent, 4100);
    }


    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof BottomFunction_File)) {
            return super.equals(o);
        }
        return true;
    }

    @Override
    public int hashCode() {
        return getClass().getName().hashCode();
    }

}
