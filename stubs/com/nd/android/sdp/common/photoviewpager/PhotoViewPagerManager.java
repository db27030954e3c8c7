// Stands in for the maker's photo viewer library's PhotoViewPagerManager: opens the viewer over the activity.
package com.nd.android.sdp.common.photoviewpager;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.nd.android.sdp.common.photoviewpager.pojo.Info;
import com.nd.android.sdp.common.photoviewpager.pojo.PicInfo;

import java.util.ArrayList;

public final class PhotoViewPagerManager {
    private PhotoViewPagerManager() {
    }

    public static PhotoViewPagerFragment startView(FragmentActivity activity, View from, ArrayList<PicInfo> infos,
                                                   int position, Bundle extras) {
        PhotoViewPagerFragment fragment = PhotoViewPagerFragment.newInstance(infos, position);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** Opens the viewer on the pictures (the videos of the list are shown by their thumbnails). */
    public static PhotoViewPagerFragment startView(FragmentActivity activity, ArrayList<Info> infos,
                                                   PhotoViewOptions options) {
        ArrayList<PicInfo> pictures = new ArrayList<>();
        for (Info info : infos) {
            pictures.add(info instanceof PicInfo ? (PicInfo) info
                    : PicInfo.newBuilder().previewUrl(info.getPreviewUrl()).build());
        }
        PhotoViewPagerFragment fragment = startView(activity, options.imageView, pictures, options.defaultPosition, null);
        fragment.setOnPictureLongClickListenerV2(options.longClick);
        for (android.support.v4.view.ViewPager.OnPageChangeListener l : options.pageChangeListeners) {
            l.onPageSelected(options.defaultPosition);
        }
        return fragment;
    }
}
