/*
 * Keeps sync message content as an opaque string. parse wraps any content, even null, in a
 * SyncMessageImpl, and serialize returns the raw text, or "" for a null message.
 */
package nd.sdp.android.im.core.im.imCore.messageParser;

import nd.sdp.android.im.core.im.messageImpl.SyncMessageImpl;

public class SyncMessageParser implements MessageParser<SyncMessageImpl> {
    @Override
    public SyncMessageImpl parse(String content) {

        SyncMessageImpl message = new SyncMessageImpl();
        message.setRawMessage(content);
        return message;
    }

    @Override
    public String serialize(SyncMessageImpl message) {
        if (message == null) {
            return "";
        }
        return message.getRawMessage();
    }
}
