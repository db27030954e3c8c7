/*
 * Handles dispatch event messages. parse returns null for every input, while serialize returns the
 * stored raw text, or an empty string for a null message.
 */
package nd.sdp.android.im.core.im.imCore.messageParser;

import nd.sdp.android.im.core.im.messageImpl.DispatchMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;

public class DispatchMessageParser implements MessageParser {
    @Override
    public String serialize(SDPMessageImpl pMessage) {
        return serialize((DispatchMessageImpl) pMessage);
    }

    @Override
    public SDPMessageImpl parse(String pContent) {
        return parseDispatchMessage(pContent);
    }

    public DispatchMessageImpl parseDispatchMessage(String pContent) {
        return null;
    }

    public String serialize(DispatchMessageImpl pMessage) {
        return pMessage == null ? "" : pMessage.getRawMessage();
    }

}
