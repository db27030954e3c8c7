// Stands in for the maker's download manager (com.nd.android.sdp.dm): the listener of downloads (by their url).
package com.nd.android.sdp.dm.observer;

public final class DownloadObserver {
    private DownloadObserver() {
    }

    public interface OnDownloadLisener {
        void onPause(String url);

        void onComplete(String url);

        void onProgress(String url, long now, long total);

        void onCancel(String url);

        void onError(String url, int code);
    }
}
