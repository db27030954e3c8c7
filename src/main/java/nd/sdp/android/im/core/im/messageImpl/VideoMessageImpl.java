/*
 * Video messages carry a VideoFileImpl and a VideoThumb snapshot. The local path holds the
 * thumbnail path and the video path joined by the separator combined, and setFilePath splits it
 * back onto both files. Upload serves the thumbnail first while its URL is empty, then the video,
 * so isAllUploaded turns true once the video is the upload target. Burn-after-read uses its own
 * content type with QoS flag 2, and the default remain time is 6.
 */
package nd.sdp.android.im.core.im.messageImpl;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.nd.smartcan.commons.util.logger.Logger;

import java.io.File;

import nd.sdp.android.im.core.im.util.AudioFileUtils;
import nd.sdp.android.im.core.im.fileImpl.PictureFileImpl;
import nd.sdp.android.im.core.im.fileImpl.SDPFileImpl;
import nd.sdp.android.im.core.im.fileImpl.VideoFileImpl;
import nd.sdp.android.im.core.im.fileImpl.VideoThumb;
import nd.sdp.android.im.core.orm.frame.annotation.Transient;
import nd.sdp.android.im.sdk.exception.IMException;
import nd.sdp.android.im.sdk.im.enumConst.ContentType;
import nd.sdp.android.im.sdk.im.file.IVideoFile;
import nd.sdp.android.im.sdk.im.message.IVideoMessage;

public class VideoMessageImpl extends BaseTransmitMessageImpl implements IVideoMessage {

    @Transient
    private VideoFileImpl mVideoFile;
    private final int DEFAULT_BURN_TIME = 6;

    // 缩略图路径与视频路径拼接时使用的分隔符
    private static final String combined = new String(new byte[]{1, 9, 3, 7});

    public VideoMessageImpl() {
        contentType = ContentType.VIDEO.getStringValue();
        mDefaultRemainTime = DEFAULT_BURN_TIME;
    }

    @Override
    public IVideoFile getVideoFile() {
        return mVideoFile;
    }

    @Override
    public void setFile(SDPFileImpl file) {
        if (file == null) {
            Logger.e("chatLog", "set video message file null");
        } else if (file instanceof VideoFileImpl) {
            mVideoFile = (VideoFileImpl) file;
        }
    }

    @Override
    public SDPFileImpl getUploadFile() {
        // For example, with a thumbnail whose URL is empty, the thumbnail is returned. Once it has
        // a URL, or if there is no thumbnail, the video file is returned.
        return (mThumb != null && TextUtils.isEmpty(mThumb.getUrl()) ? mThumb : mVideoFile);
    }

    @Transient
    private VideoThumb mThumb = null;

    @Override
    public PictureFileImpl getThumb() {
        return mThumb;
    }

    public void setThumb(VideoThumb file) {
        mThumb = file;
    }

    /**
     * A value that yields fewer than two parts is only logged, but localPath still keeps it. Only
     * files already attached receive their part: the first goes to the thumbnail and the second to
     * the video.
     */
    @Override
    void setFilePath(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            localPath = filePath;
            String[] s = localPath.split(combined);
            if (s.length < 2) {
                Logger.e("VideoMessageImpl", "localPath err " + localPath);
            } else {
                if (mThumb != null) {
                    mThumb.setPath(s[0]);
                }
                if (mVideoFile != null) {
                    mVideoFile.setPath(s[1]);
                }
            }
        }
    }

    public static VideoMessageImpl newInstance(String snapShot, String videoPath) throws IMException {
        File file = AudioFileUtils.checkFile(videoPath);
        int[] r = AudioFileUtils.getVideoInfo(videoPath);
        // getVideoInfo is read as duration, width and height. A null result, or a duration of zero
        // or below, throws code 1.
        if (r == null || r[0] <= 0) {
            throw new IMException(1, "Video file invaild exception");
        }
        VideoMessageImpl message = new VideoMessageImpl();
        VideoFileImpl videoFile = new VideoFileImpl();
        AudioFileUtils.fillFileInfo(videoFile, file);
        videoFile.setDuration(r[0]);
        videoFile.setWidth(r[1]);
        videoFile.setHeight(r[2]);
        videoFile.setPath(videoPath);
        message.setFile(videoFile);
        message.setFilePath(snapShot + combined + videoPath);
        message.setRead(true);
        // The snapshot is loaded after setFilePath ran, so at that point only the video file took
        // its part of the joined path.
        message.setThumb(snapShot);
        return message;
    }

    /**
     * Both files use their md5 as their name. The thumbnail is attached before setFilePath, so
     * each part of the joined path reaches its file.
     */
    public static VideoMessageImpl newInstance(String fileMd5, String filePath, String fileMime,
            int fileWidth, int fileHeight, int fileSize, int fileDuration, String thumbMd5,
            String thumbPath, String thumbMime, int thumbWidth, int thumbHeight, int thumbSize)
            throws IMException {
        VideoMessageImpl message = new VideoMessageImpl();
        VideoFileImpl videoFile = new VideoFileImpl();
        videoFile.setMimeType(fileMime);
        videoFile.setFilesize(fileSize);
        videoFile.setDuration(fileDuration);
        videoFile.setWidth(fileWidth);
        videoFile.setHeight(fileHeight);
        videoFile.setMd5(fileMd5);
        videoFile.setName(fileMd5);
        videoFile.setPath(filePath);
        message.setFile(videoFile);
        VideoThumb thumb = new VideoThumb();
        thumb.setMd5(thumbMd5);
        thumb.setName(thumbMd5);
        thumb.setMimeType(thumbMime);
        thumb.setWidth(thumbWidth);
        thumb.setHeight(thumbHeight);
        thumb.setFilesize(thumbSize);
        thumb.setPath(thumbPath);
        message.setThumb(thumb);
        message.setFilePath(thumbPath + combined + filePath);
        message.setRead(true);
        return message;
    }


    /**
     * Replaces any existing thumbnail with one read from disk, taking its size from the image
     * header without decoding pixels.
     */
    public void setThumb(String path) throws IMException {
        File file = AudioFileUtils.checkFile(path);
        mThumb = new VideoThumb();
        AudioFileUtils.fillFileInfo(mThumb, file);

        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, option);

        mThumb.setHeight(option.outHeight);
        mThumb.setWidth(option.outWidth);
    }

    @Override
    public boolean equals(Object o) {
        return (o != null && o instanceof VideoMessageImpl) ? super.equals(o) : false;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    protected boolean isAllUploaded() {
        // True when the upload target is no longer the thumbnail, meaning the thumbnail is absent
        // or already has a URL.
        return !getUploadFile().equals(mThumb);
    }

    @Override
    public boolean isBurn() {
        return "video-burnAfterRead/xml".equalsIgnoreCase(contentType);
    }

    public void setBurn() {
        contentType = "video-burnAfterRead/xml";
        mQosFlag = 2;
    }
}
