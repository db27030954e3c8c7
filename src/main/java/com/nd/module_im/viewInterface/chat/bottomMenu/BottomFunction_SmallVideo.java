/*
 * Bottom-menu entry that records a short video. A tap asks RxPermissions for camera and microphone
 * access together; if both are granted, it opens the media recorder for a result under request
 * code 20, and otherwise it shows a toast. The static toRecordVideoActivity holds the recording
 * settings and takes the request code as a parameter.
 */
package com.nd.module_im.viewInterface.chat.bottomMenu;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.nd.android.sdp.im_plugin_sdk.IBottomFunction;
import com.nd.android.social.mediaRecorder.MediaRecorderFactory;
import com.nd.android.social.mediaRecorder.internal.RecorderOption;
import com.nd.module_im.R;
import com.nd.sdp.android.common.res.StyleUtils;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.functions.Action1;

public class BottomFunction_SmallVideo implements IBottomFunction {
    @Override
    public String getLabel(Context ctx) {
        return ctx.getString(R.string.im_chat_attach_small_video);
    }

    @Override
    public int getAppResId() {
        return R.drawable.chat_bottom_icon_shortvideo;
    }

    @Override
    public void onClick(final Context context) {
        // A null context ends the tap without asking for any permission.
        if (context != null) {  //检查是否有操作相机和录音的权限
            RxPermissions.getInstance(context).request( Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    // The combined request emits true only when every requested permission is
                    // granted, so denying either one leads to the toast.
                    if (aBoolean.booleanValue()) {
                        takeSmallVideo(context);
                    } else {
                        Toast.makeText(context, R.string.im_chat_no_record_or_camera_permission, Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {

                }
            });
        }
    }


    public void takeSmallVideo(Context context) {
        Activity activity = StyleUtils.contextThemeWrapperToActivity(context);
        toRecordVideoActivity(activity, 20);
    }

    public static void toRecordVideoActivity(Activity activity, int requestCode) {
        // The settings are the same on every call: sizes 480 and 320, a maximum duration of 30 and
        // a minimum of 3. Only the request code changes.
        RecorderOption recordConfig = new RecorderOption(480
                , 320);
        recordConfig.setMaxVideoDuration(30);
        recordConfig.setMinVideoDuration(3);
        MediaRecorderFactory.toRecordVideoActivity(activity, recordConfig, requestCode);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof BottomFunction_SmallVideo)) {
            return super.equals(o);
        }
        return true;
    }

    @Override
    public int hashCode() {
        return getClass().getName().hashCode();
    }
}
