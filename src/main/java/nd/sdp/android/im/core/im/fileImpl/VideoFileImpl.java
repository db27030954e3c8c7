package nd.sdp.android.im.core.im.fileImpl;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.UUID;

import nd.sdp.android.im.contact.group.GroupSession;
import nd.sdp.android.im.sdk.im.enumConst.ContentType;
import nd.sdp.android.im.sdk.im.file.IVideoFile;

/**
 * Video variant of the file. It uploads under the VIDEO content type and into the group's video
 * folder.
 */
public class VideoFileImpl extends SDPFileImpl implements IVideoFile
{
    /**
     * 视频时间长度
     */
    private int mDuration;

    private int mWidth;

    private int mHeight;

    private String mEncoding;

    /**
     * VideoFileImpl.java - getDuration
     *
     * @return the duration
     */

    @Override
    public int getDuration() {
        return mDuration;
    }

    /**
     * VideoFileImpl.java - setDuration
     *
     * @param duration the duration to set
     */
    public void setDuration(int duration) {
        this.mDuration = duration;
    }

    /**
     * VideoFileImpl.java - getWidth
     *
     * @return the width
     */
    @Override
    public int getWidth() {
        return mWidth;
    }

    /**
     * VideoFileImpl.java - setWidth
     *
     * @param width the width to set
     */
    public void setWidth(int width) {
        this.mWidth = width;
    }

    /**
     * VideoFileImpl.java - getHeight
     *
     * @return the height
     */
    @Override
    public int getHeight() {
        return mHeight;
    }

    /**
     * VideoFileImpl.java - getEncoding
     *
     * @return the encoding
     */
    @Override
    public String getEncoding() {
        return mEncoding;
    }

    /**
     * 编码方式
     */
    public void setEncoding(String encoding) {
        this.mEncoding = encoding;
    }

    /**
     * VideoFileImpl.java - setHeight
     *
     * @param height the height to set
     */
    public void setHeight(int height) {
        this.mHeight = height;
    }

    @Override
    public boolean equals(Object o)
    {
        // Also requires the other object to be a VideoFileImpl, on top of the same conversation
        // and url.
        return o != null && o instanceof VideoFileImpl && super.equals(o);
    }

    @Override
    public int hashCode(){
        // Kept identical to the base class so that equal videos hash alike.
        return super.hashCode();
    }

    @Override
    protected String getSessionPath(@NonNull GroupSession session) {
        return session.getVideoPath();
    }

    @Override
    protected String getFileNameForUploadEntity(){
        String name = super.getFileNameForUploadEntity();
        if (TextUtils.isEmpty(name)){
            // A random UUID is used only when the base class yields an empty name, for example
            // from a path like "/".
            name = UUID.randomUUID().toString();
        }
        return name;
    }

    @Override
    protected ContentType getContentType() {
        // Selects the video session when SessionProvider looks up the session for upload.
        return ContentType.VIDEO;
    }
}
