package com.nd.module_im.im.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * Holds the downloads of the originals that the picture viewer starts from a chat; they stop when the screen goes.
 */
public class PhotoViewExtraDownloader {
    /**
     * Keeps the subscriptions of started downloads until onDestory cancels them all. Emptying the
     * list afterwards means the same subscriptions are not cancelled again, and the list does not
     * hold them after the screen is gone.
     */
    private final Context mContext;
    private final List<Subscription> mDownloads = new ArrayList<>();

    public PhotoViewExtraDownloader(Context context) {
        mContext = context;
    }

    public void add(Subscription download) {
        mDownloads.add(download);
    }

    public void onDestory() {
        for (Subscription s : mDownloads) {
            s.unsubscribe();
        }
        mDownloads.clear();
    }
}
