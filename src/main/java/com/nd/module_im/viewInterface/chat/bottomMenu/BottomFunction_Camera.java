/*
 * Bottom-menu entry that takes a photo. It checks external storage, makes sure the pictures
 * directory exists and builds a unique JPEG path. It then hands that Uri to
 * PermissionUtils.ensureCameraAndStart with request code 18 and passes the same Uri to the owner's
 * callback, so the owner knows where the capture will be written. Every instance compares equal
 * and shares one hash, so duplicate entries count as one item.
 */
package com.nd.module_im.viewInterface.chat.bottomMenu;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;

import com.nd.android.sdp.im_plugin_sdk.IBottomFunction;
import com.nd.module_im.IMGlobalVariable;
import com.nd.module_im.R;
import com.nd.module_im.common.helper.aop.EventAspect;
import com.nd.module_im.common.utils.CommonUtils;
import com.nd.module_im.common.utils.PermissionUtils;
import com.nd.sdp.android.common.res.StyleUtils;

import java.io.File;

import nd.sdp.android.im.core.utils.StorageUtils;

import rx.functions.Action1;

public class BottomFunction_Camera implements IBottomFunction {
    @NonNull
    private Action1<Uri> mAction1;

    public BottomFunction_Camera(@NonNull Action1<Uri> action1) {
        this.mAction1 = action1;
    }

    @Override
    public String getLabel(Context ctx) {
        return ctx.getString(R.string.im_chat_attach_take_pic);
    }

    @Override
    public int getAppResId() {
        return R.drawable.chat_bottom_icon_photo;
    }

    @Override
    public void onClick(Context context) {
        EventAspect.triggerEvent("IM_talk_input", "发送拍照");
        // A null context ends the tap after the analytics event has already been recorded.
        if (context != null) {
            selectPicFromCamera(context);
        }

    }

    public void selectPicFromCamera(Context ctx) {
        if (!StorageUtils.isExternalStorageMounted()) {
            CommonUtils.displayToast(ctx, R.string.im_chat_no_sdcard);
            return;
        }

        File dcim = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);

        // If mkdir fails, the tap stops with a toast, so no path inside a missing directory is
        // ever produced.
        if (!dcim.exists()) {
            if (!dcim.mkdir()) {
                CommonUtils.displayToast(ctx, R.string.im_chat_create_dir);
                return;
            }
        }

        // 照相机拍照得到的图片
        File mCameraFile = new File(dcim.getAbsolutePath(), IMGlobalVariable.getCurrentUri() + System.currentTimeMillis() + ".jpg");
        // The file name joins the current user's uri with the millisecond clock, so shots taken at
        // different moments get different names.
        Uri uri = Uri.fromFile(mCameraFile);

        PermissionUtils.ensureCameraAndStart(StyleUtils.contextThemeWrapperToActivity(ctx), uri,
                18);
        // The callback runs as soon as ensureCameraAndStart returns. At that point the file may
        // not exist yet, so the owner receives only its location.
        mAction1.call(uri);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof BottomFunction_Camera)) {
            return super.equals(o);
        }
        return true;
    }

    @Override
    public int hashCode() {
        return getClass().getName().hashCode();
    }
}
