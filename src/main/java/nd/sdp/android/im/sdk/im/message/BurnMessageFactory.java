/*
 * Builds the same text, audio, video and picture messages as the plain factory's calls, then marks
 * each one as burn before returning it. Callers choose burn or plain sending by choosing which
 * MessageFactory to use.
 */
package nd.sdp.android.im.sdk.im.message;

import nd.sdp.android.im.core.im.messageImpl.AudioMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.PictureMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.TextMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.VideoMessageImpl;
import nd.sdp.android.im.sdk.exception.IMException;

public class BurnMessageFactory implements MessageFactory{

	@Override
	public ISDPMessage createTextMessage(String text) {
        TextMessageImpl message = TextMessageImpl.newInstance(text);
        message.setBurn();
        return message;
    }

	@Override
	public ISDPMessage createAudioMessage(String localPath) throws IMException {
		AudioMessageImpl audioMessage = AudioMessageImpl.newInstance(localPath);
		audioMessage.setBurn();
		return audioMessage;
	}

	@Override
	public ISDPMessage createVideoMessage(String thumbPath, String videoPath)
			throws IMException {
		VideoMessageImpl videoMessage = VideoMessageImpl.newInstance(thumbPath, videoPath);
		videoMessage.setBurn();
		return videoMessage;
	}

	@Override
	public ISDPMessage createPictureMessage(String path)
			throws IMException {
		// The one-argument picture form passes needCompress as false; use the two-argument form to
		// request compression.
		PictureMessageImpl pictureMessageImpl = PictureMessageImpl.newInstance(path, false);
		pictureMessageImpl.setBurn();
		return pictureMessageImpl;
	}

	@Override
	public ISDPMessage createPictureMessage(String path, boolean needCompress)
			throws IMException {
		PictureMessageImpl pictureMessageImpl = PictureMessageImpl.newInstance(path, needCompress);
		pictureMessageImpl.setBurn();
		return pictureMessageImpl;
	}
}
