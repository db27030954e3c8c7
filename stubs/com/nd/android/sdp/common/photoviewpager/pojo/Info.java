// Stands in for the maker's photo viewer library's Info: one item the viewer shows (its preview address).
package com.nd.android.sdp.common.photoviewpager.pojo;

import java.io.Serializable;

public abstract class Info implements Serializable {
    protected String previewUrl;

    public String getPreviewUrl() {
        return previewUrl;
    }
}
