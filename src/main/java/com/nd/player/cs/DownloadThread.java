/*
 * The worker thread fetches the interaction zip over HTTP into the app cache and streams its
 * entries into a folder for that interaction. It then parses resource.json into an
 * InteractionResource and reports each stage as an event. Every event is posted through a
 * main-looper Handler, so listeners run on the UI thread in posting order. Cancellation is
 * cooperative: cancel sets a flag that the copy loops check between chunks and between entries,
 * and a set flag becomes an exception. Any failure, cancellation included, ends with exactly one
 * cancel event and no completion event.
 */
package com.nd.player.cs;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.nd.android.commons.bus.EventBus;
import com.nd.player.bean.InteractionResource;
import com.nd.smartcan.appfactory.AppFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads an interaction's package (a zip of resource.json and its images) from the content service (the host's
 * configuration of com.nd.player, property interaction_url), unpacks it
 * into the cache, and posts its progress on the main thread as the events that InteractionPlayerLayout reads:
 * download.ACTION_START, ACTION_DOWNING (sizes as strings), ACTION_PRE_COMPELETE (unpacking), ACTION_COMPELETED
 * (the InteractionResource) or ACTION_CANCEL (an error message; ERROR.user_cancel when stopped).
 */
public class DownloadThread extends Thread {

    /**
     * The chunk size in bytes, used for both the network copy and the zip extraction.
     */
    private static final int BUFFER = 8192;

    private final Context mContext;
    private final String mInteractionId;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because cancel is called from another thread while run reads the flag.
     */
    private volatile boolean mCancelled;

    public DownloadThread(Context context, String interactionId) {
        mContext = context;
        mInteractionId = interactionId;
    }

    public void cancel() {
        mCancelled = true;
    }

    @Override
    public void run() {
        post("download.ACTION_START", new Bundle());
        try {
            // The id is URI-encoded so that an id containing '/' or other reserved characters
            // stays a single folder name; for example, the id a/b becomes a%2Fb.
            File dir = new File(mContext.getCacheDir(), "interaction/" + Uri.encode(mInteractionId));
            // The zip sits beside the folder and is named after it. For example, id 42 downloads
            // to cache/interaction/42.zip and unpacks into cache/interaction/42.
            File zip = download(new File(dir.getParentFile(), dir.getName() + ".zip"));
            post("download.ACTION_PRE_COMPELETE", new Bundle());
            InteractionResource resource = unpack(zip, dir);
            // Catches a cancel that arrived after the last zip entry was read, before the result
            // is announced.
            checkCancelled();
            Bundle bundle = new Bundle();
            bundle.putSerializable("interaction_data", resource);
            post("download.ACTION_COMPELETED", bundle);
        } catch (Exception e) {
            Bundle bundle = new Bundle();
            // The flag decides the message, not the exception type: any failure after cancel is
            // reported as user cancel, and other failures report the exception's toString.
            bundle.putString("interaction_error_msg", mCancelled ? "ERROR.user_cancel" : String.valueOf(e));
            post("download.ACTION_CANCEL", bundle);
        }
    }

    private File download(File target) throws IOException {
        // The request url is the configured base, a slash and the encoded id; for example, base B
        // and id 42 give B/42.
        String base = AppFactory.instance().getConfigManager().getServiceBean("com.nd.player")
                .getProperty("interaction_url", null);
        URL url = new URL(base + "/" + Uri.encode(mInteractionId));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            // getResponseCode sends the request. Any status other than 200 becomes an IOException
            // and ends in a cancel event.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            // getContentLength is -1 when the server sends no length, and that -1 is passed on as
            // the total, which NdLoading ignores.
            long total = connection.getContentLength();
            long current = 0;
            // Creates the interaction folder in the cache on first use. The result is not checked,
            // so a failure appears as the FileOutputStream exception.
            target.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[BUFFER];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // Checked before each chunk is written, so a cancel takes effect within one
                    // read. The partly written zip stays on disk.
                    checkCancelled();
                    out.write(buffer, 0, read);
                    current += read;
                    Bundle bundle = new Bundle();
                    bundle.putString("interaction_current_size", String.valueOf(current));
                    bundle.putString("interaction_total_size", String.valueOf(total));
                    // One progress event is posted per chunk of up to 8192 bytes, with the sizes
                    // as decimal strings; for example, a 100 KB download posts at least 13 events.
                    post("download.ACTION_DOWNING", bundle);
                }
            }
            return target;
        } finally {
            // Runs on success, on an HTTP error and on cancel alike, so the connection is always
            // released.
            connection.disconnect();
        }
    }

    private InteractionResource unpack(File zip, File dir) throws Exception {
        // Files left by an earlier unpack of the same id are overwritten entry by entry; the
        // folder is not cleared first.
        dir.mkdirs();
        String description = null;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                checkCancelled();
                if (entry.isDirectory()) {
                    continue;
                }
                // entries are flattened into the resource's folder
                String name = new File(entry.getName()).getName();
                // Because only the base name is kept, entries with the same name in different
                // folders overwrite each other. A resource.json in any folder counts as the
                // description, and the last one read wins.
                if ("resource.json".equals(name)) {
                    ByteArrayOutputStream json = new ByteArrayOutputStream();
                    copy(in, json);
                    // The description is kept only in memory and is never written to the folder.
                    description = json.toString("UTF-8");
                } else {
                    try (OutputStream out = new FileOutputStream(new File(dir, name))) {
                        copy(in, out);
                    }
                }
            }
        }
        // The zip is deleted after a complete read even when no description was found. If an
        // exception is thrown above, the zip stays.
        zip.delete();
        if (description == null) {
            throw new IOException("No resource.json in the package of " + mInteractionId);
        }
        // type is required and getString throws without it. frames is an optional array of file
        // names relative to the folder, gif is an optional file name, and duration is optional in
        // milliseconds with a default of 100.
        JSONObject json = new JSONObject(description);
        List<String> frames = new ArrayList<>();
        JSONArray names = json.optJSONArray("frames");
        for (int i = 0; names != null && i < names.length(); i++) {
            // Frame names become absolute paths under the folder, kept in the array's order; for
            // example, 1.png becomes the path of interaction/42/1.png in the cache.
            frames.add(new File(dir, names.getString(i)).getAbsolutePath());
        }
        String gif = json.optString("gif", null);
        // The gif name becomes a file URI that the image loader can open; without a gif key, the
        // value stays null.
        return new InteractionResource(json.getString("type"),
                gif == null ? null : Uri.fromFile(new File(dir, gif)).toString(), frames, json.optInt("duration", 100));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    private void checkCancelled() throws IOException {
        if (mCancelled) {
            throw new IOException("cancelled");
        }
    }

    /**
     * Each event is wrapped in a Runnable on the main handler, so EventBus delivers it on the UI
     * thread after the worker has moved on. A bundle must not be changed after it is posted.
     */
    private void post(final String event, final Bundle bundle) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                EventBus.postEvent(event, bundle);
            }
        });
    }
}
