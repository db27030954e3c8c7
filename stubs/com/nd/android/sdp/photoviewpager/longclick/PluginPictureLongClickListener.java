// Stands in for the maker's photo viewer library's PluginPictureLongClickListener: the items offered when a picture
// in the viewer is long-pressed, shown as a list dialog.
package com.nd.android.sdp.photoviewpager.longclick;

import android.app.Activity;
import android.app.AlertDialog;

import com.nd.android.sdp.common.photoviewpager.pojo.PicInfo;
import com.nd.android.sdp.photoviewpager.longclick.pojo.LongClickItem;

import java.util.ArrayList;
import java.util.List;

public class PluginPictureLongClickListener {
    private final List<LongClickItem> mItems = new ArrayList<>();

    public boolean show(final Activity activity, final PicInfo info) {
        String[] labels = new String[mItems.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = mItems.get(i).getLabel();
        }
        new AlertDialog.Builder(activity).setItems(labels, (d, which) -> mItems.get(which).onClick(activity, info))
                .show();
        return true;
    }

    public static class Builder {
        private final PluginPictureLongClickListener listener = new PluginPictureLongClickListener();

        public Builder addLongClickItem(LongClickItem item) {
            listener.mItems.add(item);
            return this;
        }

        public PluginPictureLongClickListener build() {
            return listener;
        }
    }
}
