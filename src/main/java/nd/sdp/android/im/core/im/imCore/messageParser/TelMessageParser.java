/*
 * Keeps telephone message content as an unparsed string. parse returns null for null or empty
 * content and otherwise stores the text on a new TelMessageImpl. serialize returns that raw text,
 * or "" for a null message.
 */
package nd.sdp.android.im.core.im.imCore.messageParser;

import android.text.TextUtils;

import nd.sdp.android.im.core.im.messageImpl.TelMessageImpl;

public class TelMessageParser implements MessageParser<TelMessageImpl> {
    @Override
    public TelMessageImpl parse(String content) {
        TelMessageImpl message = null;
        if (!TextUtils.isEmpty(content)) {
            message = new TelMessageImpl();
            message.setRawMessage(content);
        }
        return message;
    }

    @Override
    public String serialize(TelMessageImpl message) {
        if (message == null) {
            return "";
        }
        return message.getRawMessage();
    }
}
