// Stand-in for the IM transport library of the maker (com.nd.sdp.core.aidl): how many receivers
// of a group message have not read it yet ("RECEIPT_SUMMARIES" of 20044 and 20040).
package com.nd.sdp.core.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class ReceiptSummary implements Parcelable {

    private final long convMsgId;
    private final int unreadNum;

    public ReceiptSummary(long convMsgId, int unreadNum) {
        this.convMsgId = convMsgId;
        this.unreadNum = unreadNum;
    }

    protected ReceiptSummary(Parcel in) {
        this(in.readLong(), in.readInt());
    }

    public long getConvMsgId() {
        return convMsgId;
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(convMsgId);
        dest.writeInt(unreadNum);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ReceiptSummary> CREATOR = new Creator<ReceiptSummary>() {
        @Override
        public ReceiptSummary createFromParcel(Parcel in) {
            return new ReceiptSummary(in);
        }

        @Override
        public ReceiptSummary[] newArray(int size) {
            return new ReceiptSummary[size];
        }
    };
}
