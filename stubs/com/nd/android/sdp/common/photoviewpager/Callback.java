// Stands in for the maker's photo viewer library's Callback: the screen that opened the viewer gives the view of
// a picture (for the open and close animation).
package com.nd.android.sdp.common.photoviewpager;

import android.widget.ImageView;

public interface Callback {
    ImageView getPreviewView(String previewUrl);
}
