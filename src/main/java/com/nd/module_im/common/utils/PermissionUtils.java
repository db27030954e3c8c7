/*
 * Opens the system camera to take a picture into the given uri, first asking for the camera
 * permission when it is not held. The same request code is used for the permission request and for
 * the camera result, so the caller tells the two apart by which callback fires.
 */
package com.nd.module_im.common.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public final class PermissionUtils {
    private PermissionUtils() {
    }

    /**
     * Starts the camera to write a picture to uri, the result coming back with requestCode; without the camera
     * permission asks for it instead.
     */
    public static void ensureCameraAndStart(Activity activity, Uri uri, int requestCode) {
        // A null activity does nothing at all.
        if (activity == null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // The camera is not started in this call; once the permission is granted, the caller
            // must call this method again.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, requestCode);
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // With no camera app to handle the intent, nothing starts and no result ever comes back.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
