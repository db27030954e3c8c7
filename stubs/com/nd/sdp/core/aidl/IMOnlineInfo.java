// Stand-in for the IM transport library of the maker (com.nd.sdp.core.aidl): the answer to an
// online-status query ("ONLINE_INFO" of 20034).
package com.nd.sdp.core.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class IMOnlineInfo implements Parcelable {

    /** The user asked about. */
    public final String uid;
    /** Whether that user is signed in to IM now. */
    public final boolean online;

    public IMOnlineInfo(String uid, boolean online) {
        this.uid = uid;
        this.online = online;
    }

    protected IMOnlineInfo(Parcel in) {
        this(in.readString(), in.readByte() != 0);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeByte((byte) (online ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IMOnlineInfo> CREATOR = new Creator<IMOnlineInfo>() {
        @Override
        public IMOnlineInfo createFromParcel(Parcel in) {
            return new IMOnlineInfo(in);
        }

        @Override
        public IMOnlineInfo[] newArray(int size) {
            return new IMOnlineInfo[size];
        }
    };
}
