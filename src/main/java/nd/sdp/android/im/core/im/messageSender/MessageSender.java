/*
 * A strategy for sending one outgoing message within its conversation and for reporting that
 * message's send status.
 */
package nd.sdp.android.im.core.im.messageSender;

import android.support.annotation.NonNull;

import nd.sdp.android.im.core.im.conversation.ConversationImpl;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.sdk.im.enumConst.MessageStatus;

public interface MessageSender {

	void send(@NonNull SDPMessageImpl pSendMessage, @NonNull ConversationImpl pConversation);

	MessageStatus getStatus(@NonNull SDPMessageImpl message);
}
