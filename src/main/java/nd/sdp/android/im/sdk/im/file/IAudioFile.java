/*
 * An audio file attached to a message, adding the clip's duration to the common file contract.
 */
package nd.sdp.android.im.sdk.im.file;

/**
 * 音频文件
 */
public interface IAudioFile extends ISDPFile {

    int getDuration();
}
