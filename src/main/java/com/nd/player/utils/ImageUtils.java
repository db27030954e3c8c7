/*
 * Wraps the image loader's display call so that a caller receives events through its own listener
 * interface, and recognizes GIF files by their first six bytes. The loader's singleton must
 * already be initialized by the app before displayGifImage is called.
 */
package com.nd.player.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Loads a GIF through the image loader's disk cache, and tells GIF files by their header. */
public final class ImageUtils {

    /** What happens to a GIF load; onLoadingComplete gets the URI under which the disk cache keeps the file. */
    public interface ImgLoadingLintener {
        void onLoadingStarted(String imageUri, View view);

        void onLoadingProgress(long currentSize, long totalSize);

        void onProgressUpdate(String imageUri, View view, long current, long total);

        void onLoadingFailed(String imageUri, View view, FailReason failReason);

        void onLoadingComplete(String imageUri, View view, Bitmap loadedImage, String cachedFilePath);

        void onLoadingCancelled(String imageUri, View view);
    }

    private ImageUtils() {
    }

    public static void displayGifImage(ImageView view, String uri, final ImgLoadingLintener listener) {
        // Only disk caching is switched on; every other option keeps the builder's default.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).build();
        // Each loader callback is forwarded one to one to the caller's listener, which must not be
        // null because it is called without a check.
        ImageLoader.getInstance().displayImage(uri, view, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                listener.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                listener.onLoadingFailed(imageUri, view, failReason);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The cachedFilePath argument is the same uri string that was loaded, not a file
                // system path.
                listener.onLoadingComplete(imageUri, view, loadedImage, imageUri);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                listener.onLoadingCancelled(imageUri, view);
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                // The int byte counts widen to long for the caller's listener.
                listener.onProgressUpdate(imageUri, view, current, total);
            }
        });
    }

    /** Whether the file starts with a GIF signature (GIF87a or GIF89a). */
    public static boolean isGifFile(String path) {
        // Exactly six bytes are compared. A shorter file, or one that cannot be opened, counts as
        // not a GIF.
        byte[] header = new byte[6];
        try (InputStream in = new FileInputStream(path)) {
            // A read that returns fewer than six bytes is also treated as not a GIF.
            if (in.read(header) != header.length) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
        // Decoded with the platform default charset, but the signatures are plain ASCII, so the
        // comparison is byte for byte; a PNG header, for example, does not match.
        String signature = new String(header);
        return "GIF87a".equals(signature) || "GIF89a".equals(signature);
    }
}
