// Stands in for the maker's photo picker library's PhotoPickerResult: the pictures picked (extra
// "SELECTED_PHOTOS_V2") and whether they are sent as originals.
package com.nd.android.sdp.common.photopicker.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PhotoPickerResult implements Parcelable {
    private final ArrayList<String> mPathList;
    private final boolean mOriginal;

    public PhotoPickerResult(ArrayList<String> pathList, boolean original) {
        mPathList = pathList;
        mOriginal = original;
    }

    public ArrayList<String> getPathList() {
        return mPathList;
    }

    public boolean isOriginal() {
        return mOriginal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(mPathList);
        dest.writeInt(mOriginal ? 1 : 0);
    }

    public static final Creator<PhotoPickerResult> CREATOR = new Creator<PhotoPickerResult>() {
        @Override
        public PhotoPickerResult createFromParcel(Parcel in) {
            ArrayList<String> list = in.createStringArrayList();
            return new PhotoPickerResult(list, in.readInt() == 1);
        }

        @Override
        public PhotoPickerResult[] newArray(int size) {
            return new PhotoPickerResult[size];
        }
    };
}
