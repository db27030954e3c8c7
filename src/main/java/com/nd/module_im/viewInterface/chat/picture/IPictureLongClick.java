/*
 * Contract for one entry of a picture viewer's long-press menu: a label, a check per image path,
 * and an action that receives the path and the bitmap.
 */
package com.nd.module_im.viewInterface.chat.picture;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * One entry of the long-press menu of a picture in the viewer.
 */
public interface IPictureLongClick {
    String getLabel(Context context);

    boolean isEnable(String imagePath);

    void onClick(Context context, String imagePath, Bitmap bmp);
}
