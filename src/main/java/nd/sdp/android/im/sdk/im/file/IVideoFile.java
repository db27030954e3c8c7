/*
 * A video file attached to a message: its duration, size in pixels and encoding, on top of the
 * common file contract.
 */
package nd.sdp.android.im.sdk.im.file;

/**
 * 视频文件
 */
public interface IVideoFile extends ISDPFile {

    int getDuration();

    int getWidth();

    int getHeight();

    String getEncoding();
}
