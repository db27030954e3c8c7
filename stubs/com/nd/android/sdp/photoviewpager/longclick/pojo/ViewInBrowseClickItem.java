// Stands in for the maker's photo viewer library's ViewInBrowseClickItem: opens the picture's address in a browser.
package com.nd.android.sdp.photoviewpager.longclick.pojo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.nd.android.sdp.common.photoviewpager.pojo.PicInfo;

public class ViewInBrowseClickItem extends LongClickItem {
    @Override
    public String getLabel() {
        return "View in browser";
    }

    @Override
    public void onClick(Activity activity, PicInfo info) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(address(info))));
    }
}
