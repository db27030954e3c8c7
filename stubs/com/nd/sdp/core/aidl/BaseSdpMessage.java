// Stand-in for the IM transport library of the maker (com.nd.sdp.core.aidl): the parcel that
// carries a message of the IM SDK to the transport service ("MSG" of the 100xx commands) and back
// in its send results (200xx), where the SDK finds its original message by the local id.
package com.nd.sdp.core.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseSdpMessage implements IMessage, Parcelable {

    private String conversationId;
    private boolean needFeedback;
    private String localMsgID;
    private long msgId;
    private String sendContent;
    private long inboxMsgId;
    /** An IMTransportOperationType value; 0 until set. */
    private int operationType;
    /** The SDK's tag of the message's own class; 0 until set. */
    private int concreteMsgType;

    public BaseSdpMessage(IMessage msg) {
        conversationId = msg.getConversationId();
        needFeedback = msg.isNeedFeedback();
        localMsgID = msg.getLocalMsgID();
        msgId = msg.getMsgId();
        sendContent = msg.getSendContent();
        inboxMsgId = msg.getInboxMsgId();
    }

    protected BaseSdpMessage(Parcel in) {
        conversationId = in.readString();
        needFeedback = in.readByte() != 0;
        localMsgID = in.readString();
        msgId = in.readLong();
        sendContent = in.readString();
        inboxMsgId = in.readLong();
        operationType = in.readInt();
        concreteMsgType = in.readInt();
    }

    public void setOperationType(int operationType) {
        this.operationType = operationType;
    }

    public void setConcreteMsgType(int concreteMsgType) {
        this.concreteMsgType = concreteMsgType;
    }

    public void setTypeInfo(int operationType, int concreteMsgType) {
        this.operationType = operationType;
        this.concreteMsgType = concreteMsgType;
    }

    @Override
    public String getConversationId() {
        return conversationId;
    }

    @Override
    public boolean isNeedFeedback() {
        return needFeedback;
    }

    @Override
    public String getLocalMsgID() {
        return localMsgID;
    }

    @Override
    public long getMsgId() {
        return msgId;
    }

    @Override
    public String getSendContent() {
        return sendContent;
    }

    @Override
    public long getInboxMsgId() {
        return inboxMsgId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(conversationId);
        dest.writeByte((byte) (needFeedback ? 1 : 0));
        dest.writeString(localMsgID);
        dest.writeLong(msgId);
        dest.writeString(sendContent);
        dest.writeLong(inboxMsgId);
        dest.writeInt(operationType);
        dest.writeInt(concreteMsgType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BaseSdpMessage> CREATOR = new Creator<BaseSdpMessage>() {
        @Override
        public BaseSdpMessage createFromParcel(Parcel in) {
            return new BaseSdpMessage(in);
        }

        @Override
        public BaseSdpMessage[] newArray(int size) {
            return new BaseSdpMessage[size];
        }
    };

    @Override
    public String toString() {
        return "BaseSdpMessage{op=" + operationType + ", type=" + concreteMsgType + ", conv=" + conversationId
                + ", localMsgID=" + localMsgID + ", msgId=" + msgId + ", inboxMsgId=" + inboxMsgId
                + ", needFeedback=" + needFeedback + ", content=" + sendContent + "}";
    }
}
