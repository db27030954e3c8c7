// Stands in for the maker's download manager (com.nd.android.sdp.dm): where a download goes, and extras kept with it.
package com.nd.android.sdp.dm.options;

import java.util.HashMap;
import java.util.Map;

public class DownloadOptions {
    private String mFilePath;
    private final Map<String, String> mExtras = new HashMap<>();

    public String getFilePath() {
        return mFilePath;
    }

    public Map<String, String> getExtras() {
        return mExtras;
    }

    public static class Builder {
        private final DownloadOptions mOptions = new DownloadOptions();

        public Builder setFilePath(String filePath) {
            mOptions.mFilePath = filePath;
            return this;
        }

        public Builder putExtra(String key, String value) {
            mOptions.mExtras.put(key, value);
            return this;
        }

        public DownloadOptions build() {
            return mOptions;
        }
    }
}
