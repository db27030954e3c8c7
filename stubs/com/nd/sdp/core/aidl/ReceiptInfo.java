// Stand-in for the IM transport library of the maker (com.nd.sdp.core.aidl): a user from whom a
// sent message asks a read receipt (the @-ed users, "RECEIPT_INFOS" of 10023).
package com.nd.sdp.core.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class ReceiptInfo implements Parcelable {

    public final String uid;

    public ReceiptInfo(String uid) {
        this.uid = uid;
    }

    protected ReceiptInfo(Parcel in) {
        this(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ReceiptInfo> CREATOR = new Creator<ReceiptInfo>() {
        @Override
        public ReceiptInfo createFromParcel(Parcel in) {
            return new ReceiptInfo(in);
        }

        @Override
        public ReceiptInfo[] newArray(int size) {
            return new ReceiptInfo[size];
        }
    };
}
