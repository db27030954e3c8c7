/*
 * A thin wrapper that starts a DownloadThread and asks it to cancel; the context is accepted but
 * not kept. A Thread can start only once, so call start at most once.
 */
package com.nd.player.cs;

import android.content.Context;

/** Runs one interaction download and stops it on request. */
public class DownloadManager {

    private final DownloadThread mThread;

    public DownloadManager(Context context, DownloadThread thread) {
        mThread = thread;
    }

    public void start() {
        mThread.start();
    }

    /** A stopped download ends with download.ACTION_CANCEL and the error ERROR.user_cancel. */
    public void stop() {
        mThread.cancel();
    }
}
