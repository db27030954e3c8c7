/*
 * A long-press action that saves a chat image, already held in the image loader's disk cache, to
 * the public Pictures folder. It is offered only for http and https paths. On click it copies the
 * cached file, picks a .gif or .jpg extension from FileUtils.isGifFile, asks the media scanner to
 * index the copy, and shows a completion toast.
 */
package com.nd.module_im.viewInterface.chat.picture.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.nd.module_im.R;
import com.nd.module_im.im.util.FileUtils;
import com.nd.module_im.viewInterface.chat.picture.IPictureLongClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;

/**
 * 图片长点击保存
 */
public class PictureLongClick_Save implements IPictureLongClick {
    @Override
    public String getLabel(Context context) {
        return context.getString(R.string.im_chat_save);
    }

    @Override
    public boolean isEnable(String imagePath) {
        return URLUtil.isHttpUrl(imagePath) || URLUtil.isHttpsUrl(imagePath);
    }

    @Override
    public void onClick(Context context, String imagePath, Bitmap bmp) {
        // Looks the URL up in Universal Image Loader's disk cache instead of downloading it. If
        // the image was never fetched, the user is told so and nothing is written.
        File imgFile = DiskCacheUtils.findInCache(imagePath, ImageLoader.getInstance().getDiskCache());
        if (imgFile == null || !imgFile.exists()) {
            Toast.makeText(context, R.string.im_chat_pic_not_dowloadyet, Toast.LENGTH_SHORT).show();
            return;
        }

        File cachePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String ext;
        if (FileUtils.isGifFile(imgFile.getAbsolutePath())) {
            ext = ".gif";
        } else {
            ext = ".jpg";
        }
        // The name is the cache file's name plus the extension, so a cached GIF named abc becomes
        // Pictures/abc.gif. Saving the same image twice targets the same path.
        File saveFile = new File(cachePath, imgFile.getName() + ext);
        FileUtils.copyfile(imgFile, saveFile, true);

        //保存文件之后更新系统相册
        Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri localUri = Uri.fromFile(saveFile);
        localIntent.setData(localUri);
        context.sendBroadcast(localIntent);

        Toast.makeText(context, R.string.im_chat_save_complete, Toast.LENGTH_LONG).show();
    }
}
