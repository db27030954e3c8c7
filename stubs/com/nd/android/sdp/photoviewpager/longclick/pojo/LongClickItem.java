// Stands in for the maker's photo viewer library's long-click item: a label and what it does with the picture.
package com.nd.android.sdp.photoviewpager.longclick.pojo;

import android.app.Activity;

import com.nd.android.sdp.common.photoviewpager.pojo.PicInfo;

public abstract class LongClickItem {
    public abstract String getLabel();

    public abstract void onClick(Activity activity, PicInfo info);

    static String address(PicInfo info) {
        return info.url != null ? info.url : info.getPreviewUrl();
    }
}
