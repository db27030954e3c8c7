// Stands in for the maker's photo viewer library's QRDetectClickItem: the maker's QR reader is not part of this
// program, so the item tells that no code reader is present.
package com.nd.android.sdp.photoviewpager.longclick.pojo;

import android.app.Activity;
import android.widget.Toast;

import com.nd.android.sdp.common.photoviewpager.pojo.PicInfo;

public class QRDetectClickItem extends LongClickItem {
    @Override
    public String getLabel() {
        return "Scan QR code";
    }

    @Override
    public void onClick(Activity activity, PicInfo info) {
        Toast.makeText(activity, "No QR code reader", Toast.LENGTH_SHORT).show();
    }
}
