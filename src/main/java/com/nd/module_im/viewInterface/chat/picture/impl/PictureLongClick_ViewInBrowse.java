/*
 * A long-press action that hands a chat image's http or https URL to whatever app handles
 * ACTION_VIEW for it.
 */
package com.nd.module_im.viewInterface.chat.picture.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.nd.module_im.R;
import com.nd.module_im.viewInterface.chat.picture.IPictureLongClick;

/**
 * IM图片长点击浏览图片
 */
public class PictureLongClick_ViewInBrowse implements IPictureLongClick {
    @Override
    public String getLabel(Context context) {
        return context.getString(R.string.im_chat_view_picture_in_brose);
    }

    @Override
    public boolean isEnable(String imagePath) {
        // Null or empty paths, and schemes other than http and https such as file or content URIs,
        // hide the entry.
        return !TextUtils.isEmpty(imagePath) && (URLUtil.isHttpUrl(imagePath) || URLUtil.isHttpsUrl(imagePath));

    }

    @Override
    public void onClick(Context context, String imagePath, Bitmap bmp) {
        // Guards against direct calls with null arguments, since both the context and a parseable
        // path are needed to start the view intent.
        if (context == null || imagePath == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(imagePath));
        context.startActivity(intent);
    }
}
