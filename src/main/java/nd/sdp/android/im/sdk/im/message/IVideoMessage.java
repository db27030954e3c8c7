/*
 * A video message giving its video file and cover picture.
 */
package nd.sdp.android.im.sdk.im.message;

import nd.sdp.android.im.sdk.im.file.IPictureFile;
import nd.sdp.android.im.sdk.im.file.IVideoFile;

/**
 * 视频消息
 */
public interface IVideoMessage extends ISDPMessage {

    IVideoFile getVideoFile();

    /**
     * Cover picture of the video.
     */
    IPictureFile getThumb();
}
