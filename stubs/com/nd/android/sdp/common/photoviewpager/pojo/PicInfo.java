// Stands in for the maker's photo viewer library's PicInfo: a picture (preview, big and original address).
package com.nd.android.sdp.common.photoviewpager.pojo;

public class PicInfo extends Info {
    public String url;
    public String origUrl;
    public long size;
    public String md5;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final PicInfo info = new PicInfo();

        public Builder previewUrl(String url) {
            info.previewUrl = url;
            return this;
        }

        public Builder url(String url) {
            info.url = url;
            return this;
        }

        public Builder origUrl(String url) {
            info.origUrl = url;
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

        public PicInfo build() {
            return info;
        }
    }
}
