// Stand-in for the IM transport library of the maker (com.nd.sdp.core.aidl): one message of a
// conversation and its sender, as the IM SDK acknowledges @-me messages ("CONV_MSG_INFOS" of
// 10032).
package com.nd.sdp.core.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class ConvMsgInfo implements Parcelable {

    public final long msgId;
    public final String senderUid;

    public ConvMsgInfo(long msgId, String senderUid) {
        this.msgId = msgId;
        this.senderUid = senderUid;
    }

    protected ConvMsgInfo(Parcel in) {
        this(in.readLong(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(msgId);
        dest.writeString(senderUid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ConvMsgInfo> CREATOR = new Creator<ConvMsgInfo>() {
        @Override
        public ConvMsgInfo createFromParcel(Parcel in) {
            return new ConvMsgInfo(in);
        }

        @Override
        public ConvMsgInfo[] newArray(int size) {
            return new ConvMsgInfo[size];
        }
    };
}
