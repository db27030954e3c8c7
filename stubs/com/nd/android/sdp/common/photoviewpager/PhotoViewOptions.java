// Stands in for the maker's photo viewer library's PhotoViewOptions: where the viewer opens from and what it tells.
package com.nd.android.sdp.common.photoviewpager;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.nd.android.sdp.photoviewpager.longclick.PluginPictureLongClickListener;

import java.util.ArrayList;
import java.util.List;

public class PhotoViewOptions {
    Callback callback;
    ImageView imageView;
    int defaultPosition;
    final List<ViewPager.OnPageChangeListener> pageChangeListeners = new ArrayList<>();
    PluginPictureLongClickListener longClick;
    Object extraDownloader;

    public static class Builder {
        private final PhotoViewOptions o = new PhotoViewOptions();

        public Builder callback(Callback callback) {
            o.callback = callback;
            return this;
        }

        public Builder imageView(ImageView imageView) {
            o.imageView = imageView;
            return this;
        }

        public Builder defaultPosition(int position) {
            o.defaultPosition = position;
            return this;
        }

        public Builder addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
            o.pageChangeListeners.add(listener);
            return this;
        }

        public Builder onPictureLongClick(PluginPictureLongClickListener listener) {
            o.longClick = listener;
            return this;
        }

        /** The caller's downloader of originals; the viewer keeps it while it is open. */
        public Builder extraDownloader(Object downloader) {
            o.extraDownloader = downloader;
            return this;
        }

        public PhotoViewOptions build() {
            return o;
        }
    }
}
