/*
 * Wraps content of unrecognised type so it can still be kept. parse stores any content, including
 * null, unchanged. serialize always returns null, not an empty string.
 */
package nd.sdp.android.im.core.im.imCore.messageParser;

import nd.sdp.android.im.core.im.messageImpl.UnknownMessageImpl;

public class UnknownMessageParser implements MessageParser<UnknownMessageImpl> {

    @Override
    public UnknownMessageImpl parse(String content) {
        UnknownMessageImpl message = new UnknownMessageImpl();
        message.setRawMessage(content);
        return message;
    }

    @Override
    public String serialize(UnknownMessageImpl message) {
        // NOT SUPPORT
        return null;
    }
}
