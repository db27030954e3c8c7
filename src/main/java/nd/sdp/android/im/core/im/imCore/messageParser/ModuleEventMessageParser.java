/*
 * Keeps module event content as an opaque string. parse always wraps the content, even null, in a
 * ModuleEventMessageImpl, and serialize returns the raw message, or "" for null. The interface is
 * implemented raw, so both methods use SDPMessageImpl.
 */
package nd.sdp.android.im.core.im.imCore.messageParser;

import nd.sdp.android.im.core.im.messageImpl.ModuleEventMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;

public class ModuleEventMessageParser implements MessageParser {

    @Override
    public SDPMessageImpl parse(String content) {
        SDPMessageImpl message = new ModuleEventMessageImpl();
        message.setRawMessage(content);
        return message;
    }

    @Override
    public String serialize(SDPMessageImpl message) {
        if (message == null) {
            return "";
        }
        return message.getRawMessage();
    }

}
