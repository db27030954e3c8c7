// Stand-in for the IM transport library of the maker (com.nd.sdp.core.aidl): what the transport
// reads of a message the IM SDK hands it (the SDK's SDPMessageImpl implements it).
package com.nd.sdp.core.aidl;

public interface IMessage {
    String getConversationId();

    /** Whether the sender waits for the transport's send result. */
    boolean isNeedFeedback();

    /** The id the client gives the message before the server has numbered it. */
    String getLocalMsgID();

    /** The server's id of the message in its conversation. */
    long getMsgId();

    /** The text that goes on the wire (headers and body). */
    String getSendContent();

    /** The id of the message in the receiver's inbox (what an ack acknowledges). */
    long getInboxMsgId();
}
