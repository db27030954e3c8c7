// Stands in for the maker's download manager (com.nd.android.sdp.dm): what is known of one download.
package com.nd.android.sdp.dm.pojo;

public interface IDownloadInfo {
    int STATE_NONE = 0;
    int STATE_WAITING = 1;
    int STATE_DOWNLOADING = 2;
    int STATE_PAUSED = 3;
    int STATE_FINISHED = 4;
    int STATE_ERROR = 5;

    String getUrl();

    String getFilePath();

    int getState();

    long getCurrentSize();

    long getTotalSize();
}
