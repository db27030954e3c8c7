/*
 * Builds ordinary outgoing messages by passing each argument straight to the matching message
 * implementation's newInstance, with no further marking. BurnMessageFactory makes the same calls
 * and then sets burn.
 */
package nd.sdp.android.im.sdk.im.message;

import nd.sdp.android.im.core.im.messageImpl.AudioMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.PictureMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.TextMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.VideoMessageImpl;
import nd.sdp.android.im.sdk.exception.IMException;

public class PlainMessageFactory implements MessageFactory {

    @Override
    public ISDPMessage createTextMessage(String text) {
        return  TextMessageImpl.newInstance(text);
    }

    @Override
    public ISDPMessage createAudioMessage(String localPath) throws IMException {
        return AudioMessageImpl.newInstance(localPath);
    }

    @Override
    public ISDPMessage createVideoMessage(String thumbPath, String videoPath)
            throws IMException {
        return VideoMessageImpl.newInstance(thumbPath, videoPath);
    }

    @Override
    public ISDPMessage createPictureMessage(String path)
            throws IMException {
        // The one-argument picture form passes needCompress as false; call the two-argument
        // overload to choose compression.
        return PictureMessageImpl.newInstance(path, false);
    }

    @Override
    public ISDPMessage createPictureMessage(String path, boolean needCompress)
            throws IMException {
        return PictureMessageImpl.newInstance(path, needCompress);
    }

}
