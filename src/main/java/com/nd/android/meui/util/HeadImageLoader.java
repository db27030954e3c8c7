/*
 * Keeps one process-wide memory cache of up to 32 bitmaps keyed by URL, a two-thread download pool
 * and a main-thread handler. displayImage tags the view with the URL and serves a cache hit at
 * once. Otherwise it shows the default avatar, downloads and decodes on the pool, stores the
 * bitmap and posts it back only if the view is still tagged with that URL. The avatar calls just
 * build the content-service URL and share the same path.
 */
package com.nd.android.meui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.nd.android.meui.R;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.content.CsManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows users' avatars (from the content service, GET &lt;cs&gt;/avatars/&lt;uid&gt;?size=&lt;n&gt;) and other
 * images by URL: a placeholder first, then the image, loaded off the main thread and kept in memory by URL.
 */
public final class HeadImageLoader {

    private static final String TAG = "HeadImageLoader";
    public static final CsManager.CS_FILE_SIZE DEFAULT_HEAD_SIZE = CsManager.CS_FILE_SIZE.SIZE_80;

    /**
     * sizeOf is not overridden, so LruCache counts entries: the 33rd distinct URL evicts the least
     * recently used bitmap, whatever its size.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(32);
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private HeadImageLoader() {
    }

    static String avatarUrl(long uid, CsManager.CS_FILE_SIZE size) {
        // E.g. uid 42 gives the base URL followed by /avatars/42?size= and the size's getSize()
        // value; clearAvatarCache builds the same string, which is why removing by it hits the
        // cached entry.
        return CsManager.getBaseUrl() + "/avatars/" + uid + "?size=" + size.getSize();
    }

    public static void displayAvatar(long uid, ImageView imageView) {
        displayImage(avatarUrl(uid, DEFAULT_HEAD_SIZE), imageView);
    }

    /** Drops the avatar's images of these sizes, so that the next display loads them anew. */
    public static void clearAvatarCache(long uid, CsManager.CS_FILE_SIZE... sizes) {
        // Called with no sizes, the loop does nothing.
        for (CsManager.CS_FILE_SIZE size : sizes) {
            CACHE.remove(avatarUrl(uid, size));
        }
    }

    public static void displayImage(final String url, final ImageView imageView) {
        // The tag is set first, so a later call on the same recycled view replaces it and the
        // earlier download's result is dropped.
        imageView.setTag(url);
        Bitmap cached = CACHE.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        imageView.setImageResource(R.drawable.me_default_avatar);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // A failed load (a non-200 answer, an I/O error or bytes that don't decode)
                // returns null: the placeholder stays and nothing is cached, so the next display
                // tries again. Two calls for one URL before the first finishes download it twice.
                final Bitmap bitmap = load(url);
                if (bitmap == null) {
                    return;
                }
                // This runs on a pool thread; LruCache synchronizes its own operations.
                CACHE.put(url, bitmap);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // the view may show another image by now
                        if (url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap load(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = conn.getInputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Reads in 8 KB chunks until read returns -1 at end of stream, so the whole image is
            // held in memory before decoding.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            byte[] bytes = out.toByteArray();
            // decodeByteArray yields null for data that isn't an image, which displayImage treats
            // like a failed load.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IOException e) {
            Logger.w(TAG, "image " + url + " can't be loaded: " + e.getMessage());
            return null;
        } finally {
            if (conn != null) {
                // disconnect runs on every path, including the early return for a non-200 code.
                conn.disconnect();
            }
        }
    }
}
