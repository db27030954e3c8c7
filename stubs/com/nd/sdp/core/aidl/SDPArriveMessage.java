// Stand-in for the IM transport library of the maker (com.nd.sdp.core.aidl): the parcel of an
// arriving message ("MSG" of 20028, the "MSGES" lists of 20029 and 20030). The transport fills the
// public fields.
package com.nd.sdp.core.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class SDPArriveMessage implements IArriveMessage, Parcelable {

    public long ownerUid;
    public String content;
    public String senderUri;
    public long msgId;
    public long time;
    public long inboxMsgId;
    public String conversationId;
    public boolean read;
    public int convType;
    public boolean recall;
    public int platformType;
    public long msgSeq;
    public boolean listen;
    public int qosFlag;

    public SDPArriveMessage() {
    }

    protected SDPArriveMessage(Parcel in) {
        ownerUid = in.readLong();
        content = in.readString();
        senderUri = in.readString();
        msgId = in.readLong();
        time = in.readLong();
        inboxMsgId = in.readLong();
        conversationId = in.readString();
        read = in.readByte() != 0;
        convType = in.readInt();
        recall = in.readByte() != 0;
        platformType = in.readInt();
        msgSeq = in.readLong();
        listen = in.readByte() != 0;
        qosFlag = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(ownerUid);
        dest.writeString(content);
        dest.writeString(senderUri);
        dest.writeLong(msgId);
        dest.writeLong(time);
        dest.writeLong(inboxMsgId);
        dest.writeString(conversationId);
        dest.writeByte((byte) (read ? 1 : 0));
        dest.writeInt(convType);
        dest.writeByte((byte) (recall ? 1 : 0));
        dest.writeInt(platformType);
        dest.writeLong(msgSeq);
        dest.writeByte((byte) (listen ? 1 : 0));
        dest.writeInt(qosFlag);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SDPArriveMessage> CREATOR = new Creator<SDPArriveMessage>() {
        @Override
        public SDPArriveMessage createFromParcel(Parcel in) {
            return new SDPArriveMessage(in);
        }

        @Override
        public SDPArriveMessage[] newArray(int size) {
            return new SDPArriveMessage[size];
        }
    };

    @Override
    public long getOwnerUid() {
        return ownerUid;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public String getSenderUri() {
        return senderUri;
    }

    @Override
    public long getMsgId() {
        return msgId;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public long getInboxMsgId() {
        return inboxMsgId;
    }

    @Override
    public String getConversationId() {
        return conversationId;
    }

    @Override
    public boolean isRead() {
        return read;
    }

    @Override
    public int getConvType() {
        return convType;
    }

    @Override
    public boolean isRecall() {
        return recall;
    }

    @Override
    public int getPlatformType() {
        return platformType;
    }

    @Override
    public long getMsgSeq() {
        return msgSeq;
    }

    @Override
    public boolean isListen() {
        return listen;
    }

    @Override
    public int getQosFlag() {
        return qosFlag;
    }

    @Override
    public String toString() {
        return "SDPArriveMessage{conv=" + conversationId + ", msgId=" + msgId + ", inboxMsgId=" + inboxMsgId
                + ", sender=" + senderUri + ", owner=" + ownerUid + ", time=" + time + "}";
    }
}
