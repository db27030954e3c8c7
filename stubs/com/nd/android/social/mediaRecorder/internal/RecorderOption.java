// Stands in for the maker's media recorder library's RecorderOption: size and length limits of a short video.
package com.nd.android.social.mediaRecorder.internal;

import java.io.Serializable;

public class RecorderOption implements Serializable {
    public final int width;
    public final int height;
    public int maxVideoDuration;
    public int minVideoDuration;

    public RecorderOption(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setMaxVideoDuration(int seconds) {
        maxVideoDuration = seconds;
    }

    public void setMinVideoDuration(int seconds) {
        minVideoDuration = seconds;
    }
}
