/*
 * Defines how outgoing text, audio, video and picture messages are created, with
 * PlainMessageFactory and BurnMessageFactory as the implementations shown. The audio, video and
 * picture methods may throw IMException.
 */
package nd.sdp.android.im.sdk.im.message;

import nd.sdp.android.im.sdk.exception.IMException;

public interface MessageFactory {
    public ISDPMessage createTextMessage(String text);
    public ISDPMessage createAudioMessage(String localPath) throws IMException;
    public ISDPMessage createVideoMessage(String thumbPath, String videoPath) throws IMException;
    public ISDPMessage createPictureMessage(String path) throws IMException;
    public ISDPMessage createPictureMessage(String path, boolean needCompress) throws IMException;
}
