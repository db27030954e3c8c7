// Stand-in for the IM transport library of the maker (com.nd.sdp.core.aidl): a message that the
// transport delivers to the IM SDK (online arrival, offline batch, inbox completion).
package com.nd.sdp.core.aidl;

public interface IArriveMessage {
    /** The uid of the signed-in user whose inbox the message came to. */
    long getOwnerUid();

    /** The raw text as sent (headers and body). */
    String getContent();

    String getSenderUri();

    long getMsgId();

    long getTime();

    long getInboxMsgId();

    String getConversationId();

    boolean isRead();

    int getConvType();

    boolean isRecall();

    int getPlatformType();

    long getMsgSeq();

    boolean isListen();

    int getQosFlag();
}
