// Stands in for the maker's photo viewer library's SystemShareClickItem: shares the picture's address.
package com.nd.android.sdp.photoviewpager.longclick.pojo;

import android.app.Activity;
import android.content.Intent;

import com.nd.android.sdp.common.photoviewpager.pojo.PicInfo;

public class SystemShareClickItem extends LongClickItem {
    @Override
    public String getLabel() {
        return "Share";
    }

    @Override
    public void onClick(Activity activity, PicInfo info) {
        activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, address(info)), getLabel()));
    }
}
