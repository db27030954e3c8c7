/*
 * A voice message whose content is one audio file.
 */
package nd.sdp.android.im.sdk.im.message;

import nd.sdp.android.im.sdk.im.file.IAudioFile;

/**
 * 音频消息
 */
public interface IAudioMessage extends ISDPMessage {

    IAudioFile getAudioFile();
}
