// Stands in for the maker's media recorder library's VideoInfo: the recorded short video (extra "video_info").
package com.nd.android.social.mediaRecorder.bean;

import java.io.File;
import java.io.Serializable;

public class VideoInfo implements Serializable {
    private final String mVideoFilePath;
    private final String mVideoThumbImgPath;

    public VideoInfo(String videoFilePath, String videoThumbImgPath) {
        mVideoFilePath = videoFilePath;
        mVideoThumbImgPath = videoThumbImgPath;
    }

    public String getVideoFilePath() {
        return mVideoFilePath;
    }

    public String getVideoThumbImgPath() {
        return mVideoThumbImgPath;
    }

    public long getVideoSize() {
        return new File(mVideoFilePath).length();
    }
}
