/*
 * Keeps rich message content as an unparsed string. parse wraps any content, including null or
 * empty, in a RichMessageImpl, and serialize returns that raw text, or "" for a null message.
 */
package nd.sdp.android.im.core.im.imCore.messageParser;

import nd.sdp.android.im.core.im.messageImpl.RichMessageImpl;

public class RichMessageParser implements MessageParser<RichMessageImpl> {

    @Override
    public RichMessageImpl parse(String content) {
        RichMessageImpl message = new RichMessageImpl();
        message.setRawMessage(content);

        return message;
    }

    @Override
    public String serialize(RichMessageImpl message) {
        if (message == null) {
            return "";
        }
        return message.getRawMessage();
    }
}
