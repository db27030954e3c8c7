// Stands in for the maker's photo viewer library's PhotoViewPagerFragment: shows one picture of the list full
// screen (the big address, else the preview); a tap closes it, a long press offers the long-click items.
package com.nd.android.sdp.common.photoviewpager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nd.android.sdp.common.photoviewpager.pojo.PicInfo;
import com.nd.android.sdp.photoviewpager.longclick.PluginPictureLongClickListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PhotoViewPagerFragment extends Fragment {
    private ArrayList<PicInfo> mInfos;
    private int mPosition;
    private PluginPictureLongClickListener mLongClick;

    static PhotoViewPagerFragment newInstance(ArrayList<PicInfo> infos, int position) {
        PhotoViewPagerFragment fragment = new PhotoViewPagerFragment();
        fragment.mInfos = infos;
        fragment.mPosition = position;
        return fragment;
    }

    public void setOnPictureLongClickListenerV2(PluginPictureLongClickListener listener) {
        mLongClick = listener;
    }

    public PicInfo getCurrentInfo() {
        return mInfos.get(mPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView image = new ImageView(getContext());
        image.setBackgroundColor(0xFF000000);
        PicInfo info = getCurrentInfo();
        String url = info.url != null ? info.url : info.getPreviewUrl();
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(url, image);
        }
        image.setOnClickListener(v -> getFragmentManager().beginTransaction().remove(this).commit());
        image.setOnLongClickListener(v -> mLongClick != null && mLongClick.show(getActivity(), info));
        return image;
    }
}
