// Stand-in for the IM transport library of the maker (com.nd.sdp.core.aidl): how far a reader has
// read a conversation (own cursors "CURSORS" of 20024; the partner's "PARTNER_READ_CURSOR" of
// 20045 and "PARTNER_READ_CURSOR_BATCH" of 20042).
package com.nd.sdp.core.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class ConvReadCursor implements Parcelable {

    public final String conversationId;
    /** The id of the last message read. */
    public final long lastReadMsgId;
    /** When it was read. */
    public final long time;

    public ConvReadCursor(String conversationId, long lastReadMsgId, long time) {
        this.conversationId = conversationId;
        this.lastReadMsgId = lastReadMsgId;
        this.time = time;
    }

    protected ConvReadCursor(Parcel in) {
        this(in.readString(), in.readLong(), in.readLong());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(conversationId);
        dest.writeLong(lastReadMsgId);
        dest.writeLong(time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ConvReadCursor> CREATOR = new Creator<ConvReadCursor>() {
        @Override
        public ConvReadCursor createFromParcel(Parcel in) {
            return new ConvReadCursor(in);
        }

        @Override
        public ConvReadCursor[] newArray(int size) {
            return new ConvReadCursor[size];
        }
    };
}
