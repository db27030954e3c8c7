/*
 * A file-stream message giving the name and whether it is a file or a folder.
 */
package nd.sdp.android.im.sdk.im.message;

/**
 * 文件流消息
 */
public interface IStreamMessage extends ISDPMessage {

    String getFileName();

    /**
     * 0 for a file, otherwise a folder.
     */
    int getType();
}
