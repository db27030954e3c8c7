// Stand-in for the IM transport library of the maker (com.nd.sdp.core.aidl): a one-to-one
// conversation and the partner in it, whose read cursor the transport is to report
// ("PARTNER_INFOS" of 10034).
package com.nd.sdp.core.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class PartnerInfo implements Parcelable {

    public final String conversationId;
    public final String partnerUid;

    public PartnerInfo(String conversationId, String partnerUid) {
        this.conversationId = conversationId;
        this.partnerUid = partnerUid;
    }

    protected PartnerInfo(Parcel in) {
        this(in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(conversationId);
        dest.writeString(partnerUid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PartnerInfo> CREATOR = new Creator<PartnerInfo>() {
        @Override
        public PartnerInfo createFromParcel(Parcel in) {
            return new PartnerInfo(in);
        }

        @Override
        public PartnerInfo[] newArray(int size) {
            return new PartnerInfo[size];
        }
    };
}
