/*
 * Accepts one parsed message, with an optional conversation, and returns a boolean result.
 */
package nd.sdp.android.im.core.im.imCore.messageReceiver;

import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.sdk.im.conversation.Conversation;

public interface MessageReceiver {
    public boolean onReceive(SDPMessageImpl msg, Conversation conversation);
}
