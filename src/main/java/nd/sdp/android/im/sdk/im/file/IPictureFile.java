/*
 * A picture attached to a message, adding its size in pixels and whether the full original was
 * sent.
 */
package nd.sdp.android.im.sdk.im.file;

/**
 * 图片文件
 */
public interface IPictureFile extends ISDPFile {

    int getWidth();

    int getHeight();

    /**
     * Whether the original (uncompressed) picture was sent.
     */
    boolean isFullImage();
}
