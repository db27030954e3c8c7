// Stands in for the maker's download manager (com.nd.android.sdp.dm.DownloadManager): downloads a URL to a file on a
// worker thread, keeps each download's state by its URL, can pause it, and tells the registered listeners (on the main
// thread) of progress, pause, completion and errors.
package com.nd.android.sdp.dm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nd.android.sdp.dm.observer.DownloadObserver;
import com.nd.android.sdp.dm.options.DownloadOptions;
import com.nd.android.sdp.dm.pojo.BaseDownloadInfo;
import com.nd.android.sdp.dm.pojo.IDownloadInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public enum DownloadManager {
    INSTANCE;

    private final Map<String, BaseDownloadInfo> mInfos = new ConcurrentHashMap<>();
    private final CopyOnWriteArrayList<DownloadObserver.OnDownloadLisener> mListeners = new CopyOnWriteArrayList<>();
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
    private final Handler mMain = new Handler(Looper.getMainLooper());

    public void registerDownloadListener(Context context, DownloadObserver.OnDownloadLisener listener) {
        mListeners.addIfAbsent(listener);
    }

    public void unregisterDownloadListener(DownloadObserver.OnDownloadLisener listener) {
        mListeners.remove(listener);
    }

    @SuppressWarnings("unchecked")
    public <T extends IDownloadInfo> T getDownloadInfo(Context context, Class<T> infoClass, String url) {
        return (T) mInfos.get(url);
    }

    public void pause(Context context, String url) {
        BaseDownloadInfo info = mInfos.get(url);
        if (info != null && info.state != IDownloadInfo.STATE_FINISHED) {
            info.state = IDownloadInfo.STATE_PAUSED;
        }
    }

    /** Starts (or, after a pause, restarts) the download of url into the options' file. */
    public void start(Context context, final String url, String md5, DownloadOptions options) {
        final BaseDownloadInfo info = new BaseDownloadInfo();
        info.url = url;
        info.filePath = options.getFilePath();
        info.state = IDownloadInfo.STATE_WAITING;
        mInfos.put(url, info);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                download(info);
            }
        });
    }

    private void download(final BaseDownloadInfo info) {
        info.state = IDownloadInfo.STATE_DOWNLOADING;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(info.url).openConnection();
            if (conn.getResponseCode() / 100 != 2) {
                fail(info, conn.getResponseCode());
                return;
            }
            info.totalSize = conn.getContentLength();
            File file = new File(info.filePath);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    if (info.state == IDownloadInfo.STATE_PAUSED) {
                        notify(info.url, 'p', 0, 0);
                        return;
                    }
                    out.write(buf, 0, n);
                    info.currentSize += n;
                    notify(info.url, 'g', info.currentSize, info.totalSize);
                }
            }
            info.state = IDownloadInfo.STATE_FINISHED;
            notify(info.url, 'c', 0, 0);
        } catch (Exception e) {
            fail(info, -1);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void fail(BaseDownloadInfo info, int code) {
        info.state = IDownloadInfo.STATE_ERROR;
        notify(info.url, 'e', code, 0);
    }

    private void notify(final String url, final char what, final long a, final long b) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadObserver.OnDownloadLisener l : mListeners) {
                    switch (what) {
                        case 'p':
                            l.onPause(url);
                            break;
                        case 'g':
                            l.onProgress(url, a, b);
                            break;
                        case 'c':
                            l.onComplete(url);
                            break;
                        default:
                            l.onError(url, (int) a);
                            break;
                    }
                }
            }
        });
    }
}
