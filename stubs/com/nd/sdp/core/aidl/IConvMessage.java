// Stand-in for the IM transport library of the maker (com.nd.sdp.core.aidl): a message of a
// conversation's history as the transport returns it.
package com.nd.sdp.core.aidl;

public interface IConvMessage {
    long getConvMsgID();

    long getMsgTime();

    String getSendUid();

    /** The raw text as sent (headers and body). */
    String getContent();

    boolean isRecall();
}
