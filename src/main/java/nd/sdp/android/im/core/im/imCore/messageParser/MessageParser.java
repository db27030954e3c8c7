/*
 * Contract for turning one message type's text into an object and back.
 */
package nd.sdp.android.im.core.im.imCore.messageParser;

import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;

public interface MessageParser<T extends SDPMessageImpl> {
    T parse(String content);

    String serialize(T t);
}
