/*
 * Turns stored picture data into image sources for Universal Image Loader. An existing local file
 * is wrapped as a file URI; otherwise a server URL comes from IMStringUtils.getFullImageUrl at a
 * size suited to the use: thumbnail, big, or 0 for original. PictureRecord methods treat mp4-named
 * records as videos and use their thumbnail fields; IPictureFile methods have no video case.
 */
package com.nd.module_im.im.util;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.nd.module_im.IMConst;
import com.nd.module_im.common.utils.IMStringUtils;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;

import nd.sdp.android.im.core.im.messageImpl.PictureRecord;
import nd.sdp.android.im.core.orm.message.PictureDao;
import nd.sdp.android.im.sdk.im.file.IPictureFile;

public final class PictureKeyMessageUtil {

    /**
     * Added to network thumbnail URLs of gif-named pictures, unless the URL starts with "asset".
     */
    public static final String GIF_SUFFIX = "&ext=jpg";

    private PictureKeyMessageUtil() {

    }


    @NonNull
    public static String getBigPath(@NonNull PictureRecord keyRecord) {
        String bigPath;
        String bigUrl;
        boolean isVideo = PictureDao.isMp4Name(keyRecord.getName());
        if (isVideo) {
            bigPath = keyRecord.getThumbPath();
        } else {
            bigPath = keyRecord.getPath();
        }
        if (isVideo) {
            bigUrl = keyRecord.getThumb();
        } else {
            bigUrl = keyRecord.getUrl();
        }
        if (!TextUtils.isEmpty(bigPath) && new File(bigPath).exists()) {//本地文件存在，直接使用本地Path
            return ImageDownloader.Scheme.FILE.wrap(bigPath);
        } else {
            int size = isVideo ? 0 : IMConst.DEFAULT_BIG_SIZE;
            return IMStringUtils.getFullImageUrl(bigUrl, size);
        }
    }

    @NonNull
    public static String getOriginalPath(@NonNull PictureRecord keyRecord) {
        String originalPath = keyRecord.getPath();
        if (!TextUtils.isEmpty(originalPath) && new File(originalPath).exists()) {//记录里有原图Path，直接使用原图的Path
            return ImageDownloader.Scheme.FILE.wrap(originalPath);
        } else {
            return IMStringUtils.getFullImageUrl(keyRecord.getUrl(), 0);
        }
    }

    @NonNull
    public static String getThumbPath(@NonNull PictureRecord keyRecord) {
        String thumbPath;
        if (PictureDao.isMp4Name(keyRecord.getName())) {
            thumbPath = keyRecord.getThumbPath();
        } else {
            thumbPath = keyRecord.getPath();
        }
        if (!TextUtils.isEmpty(thumbPath) && new File(thumbPath).exists()) {//本地文件存在，直接使用本地path预览
            return ImageDownloader.Scheme.FILE.wrap(thumbPath);
        } else {//从网络加载缩略图
            String thumbUrl = keyRecord.getThumb();
            thumbUrl = IMStringUtils.getFullImageUrl(thumbUrl, IMConst.DEFAULT_THUMB_SIZE);
            if (!TextUtils.isEmpty(thumbUrl) && PictureDao.isGifName(keyRecord.getName()) && !thumbUrl.startsWith("asset")) {//gif缩略图需要加后缀
                thumbUrl += GIF_SUFFIX;
            }
            return thumbUrl;
        }
    }

    @NonNull
    public static String getPicThumbPath(@NonNull IPictureFile pictureFile) {
        String thumbPath = pictureFile.getPath();
        if (!TextUtils.isEmpty(thumbPath) && new File(thumbPath).exists()) {//本地文件存在，直接使用本地path预览
            return ImageDownloader.Scheme.FILE.wrap(thumbPath);
        } else {//从网络加载缩略图
            String thumbUrl = pictureFile.getUrl();
            thumbUrl = IMStringUtils.getFullImageUrl(thumbUrl, IMConst.DEFAULT_THUMB_SIZE);
            if (!TextUtils.isEmpty(thumbUrl) && PictureDao.isGifName(pictureFile.getName()) && !thumbUrl.startsWith("asset")) {//gif缩略图需要加后缀
                thumbUrl += GIF_SUFFIX;
            }
            return thumbUrl;
        }
    }


    @NonNull
    public static String getPicBigPath(@NonNull IPictureFile pictureFile) {
        String bigPath = pictureFile.getPath();
        String bigUrl = pictureFile.getUrl();
        if (!TextUtils.isEmpty(bigPath) && new File(bigPath).exists()) {//记录里有原图Path，直接使用原图的Path
            return ImageDownloader.Scheme.FILE.wrap(bigPath);
        } else {
            int size = IMConst.DEFAULT_BIG_SIZE;
            return IMStringUtils.getFullImageUrl(bigUrl, size);
        }
    }

    @NonNull
    public static String getPicOriginalPath(@NonNull IPictureFile pictureFile) {
        String originalPath = pictureFile.getPath();
        if (!TextUtils.isEmpty(originalPath) && new File(originalPath).exists()) {//记录里有原图Path，直接使用原图的Path
            return ImageDownloader.Scheme.FILE.wrap(originalPath);
        } else {
            return IMStringUtils.getFullImageUrl(pictureFile.getUrl(), 0);
        }
    }


}
