// Stands in for the maker's download manager (com.nd.android.sdp.dm): the plain record of a download.
package com.nd.android.sdp.dm.pojo;

public class BaseDownloadInfo implements IDownloadInfo {
    public String url;
    public String filePath;
    public volatile int state;
    public volatile long currentSize;
    public volatile long totalSize;

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public long getCurrentSize() {
        return currentSize;
    }

    @Override
    public long getTotalSize() {
        return totalSize;
    }
}
