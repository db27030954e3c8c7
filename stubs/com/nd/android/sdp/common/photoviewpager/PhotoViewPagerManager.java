// Stands in for the maker's photo viewer library's PhotoViewPagerManager: opens the viewer over the activity.
package com.nd.android.sdp.common.photoviewpager;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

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
}
