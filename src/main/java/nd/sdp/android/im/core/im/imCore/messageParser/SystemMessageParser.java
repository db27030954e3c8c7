/*
 * Keeps system message content as an unparsed string. parse returns null for null or empty content
 * and otherwise stores the text on a new SystemMessageImpl. serialize returns that raw text, or ""
 * for a null message.
 */
package nd.sdp.android.im.core.im.imCore.messageParser;

import android.text.TextUtils;

import nd.sdp.android.im.core.im.messageImpl.SystemMessageImpl;

public class SystemMessageParser implements MessageParser<SystemMessageImpl> {

    @Override
    public SystemMessageImpl parse(String content) {
        SystemMessageImpl message = null;
        if (!TextUtils.isEmpty(content)) {
            message = new SystemMessageImpl();
            message.setRawMessage(content);
        }

        return message;
    }

    @Override
    public String serialize(SystemMessageImpl message) {
        if (message == null) {
            return "";
        }
        return message.getRawMessage();
    }
}
