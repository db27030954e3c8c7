// Stands in for the maker's photo viewer library's VideoInfo: a video (its address, thumbnails, size, md5).
package com.nd.android.sdp.common.photoviewpager.pojo;

public class VideoInfo extends Info {
    public String videoUrl;
    public String bigThumb;
    public long size;
    public String md5;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final VideoInfo info = new VideoInfo();

        public Builder videoUrl(String url) {
            info.videoUrl = url;
            return this;
        }

        public Builder bigthumb(String url) {
            info.bigThumb = url;
            return this;
        }

        public Builder thumb(String url) {
            info.previewUrl = url;
            return this;
        }

        public Builder size(long size) {
            info.size = size;
            return this;
        }

        public Builder md5(String md5) {
            info.md5 = md5;
            return this;
        }

        public VideoInfo build() {
            return info;
        }
    }
}
