// Stand-in for the IM transport library of the maker (com.nd.sdp.core.aidl): the parcel of a
// history message (the "MSGES" list of 20035). The transport fills the public fields.
package com.nd.sdp.core.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class SDPConvMessage implements IConvMessage, Parcelable {

    public long convMsgID;
    public long msgTime;
    public String sendUid;
    public String content;
    public boolean recall;

    public SDPConvMessage() {
    }

    protected SDPConvMessage(Parcel in) {
        convMsgID = in.readLong();
        msgTime = in.readLong();
        sendUid = in.readString();
        content = in.readString();
        recall = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(convMsgID);
        dest.writeLong(msgTime);
        dest.writeString(sendUid);
        dest.writeString(content);
        dest.writeByte((byte) (recall ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SDPConvMessage> CREATOR = new Creator<SDPConvMessage>() {
        @Override
        public SDPConvMessage createFromParcel(Parcel in) {
            return new SDPConvMessage(in);
        }

        @Override
        public SDPConvMessage[] newArray(int size) {
            return new SDPConvMessage[size];
        }
    };

    @Override
    public long getConvMsgID() {
        return convMsgID;
    }

    @Override
    public long getMsgTime() {
        return msgTime;
    }

    @Override
    public String getSendUid() {
        return sendUid;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public boolean isRecall() {
        return recall;
    }
}
