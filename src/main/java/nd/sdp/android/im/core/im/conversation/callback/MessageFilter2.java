/*
 * Decides whether a message matches, given the message and its conversation implementation.
 */
package nd.sdp.android.im.core.im.conversation.callback;

import nd.sdp.android.im.core.im.conversation.ConversationImpl;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;

/**
 * 会话处理
 */
public interface MessageFilter2 {
    boolean matches(ISDPMessage message, ConversationImpl conversationImpl);
}
