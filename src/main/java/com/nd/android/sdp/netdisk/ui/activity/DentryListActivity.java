/*
 * Keeps a stack of folder ids whose top is the folder shown, and a list of entries that backs an
 * ArrayAdapter drawing each entry's toString. Opening a folder pushes its id and reloads; Back
 * pops and reloads until only the start folder is left. load runs the listing through run, which
 * calls the server on a new thread and applies the answer on the main thread. Subclasses supply
 * onFileClick and can narrow the list with shows.
 */
package com.nd.android.sdp.netdisk.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.nd.android.sdp.netdisk.R;
import com.nd.android.sdp.netdisk.sdk.NetDiskDentry;
import com.nd.android.sdp.netdisk.sdk.NetDiskSdk;
import com.nd.smartcan.core.restful.ResourceException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * A screen listing the entries of a netdisk folder (extra dir_id, else the root): a tap on a folder opens it, Back
 * goes up again, a tap on a file goes to onFileClick. Server calls run off the main thread.
 */
public abstract class DentryListActivity extends NetdiskBaseActivity implements AdapterView.OnItemClickListener {

    public static final String KEY_DIR_ID = "dir_id";

    protected ListView mListView;
    protected Button mAction;
    /**
     * Never empty after onCreate: the start folder is pushed there, and Back stops popping at size
     * 1.
     */
    private final Deque<String> mDirs = new ArrayDeque<>();
    /**
     * The adapter is built on this very list, so load edits it in place and notifies rather than
     * replacing it.
     */
    private final List<NetDiskDentry> mEntries = new ArrayList<>();
    private ArrayAdapter<NetDiskDentry> mAdapter;

    /** A call to the netdisk server. */
    protected interface Call<T> {
        T call() throws ResourceException;
    }

    /** What to do on the main thread with the answer of a call that succeeded. */
    protected interface Done<T> {
        void done(T result);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.netdisk_activity_list);
        mListView = $(R.id.netdisk_list);
        mAction = $(R.id.netdisk_action);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mEntries);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        String dir = getIntent().getStringExtra(KEY_DIR_ID);
        // A missing or empty extra starts at the root id "0".
        mDirs.push(TextUtils.isEmpty(dir) ? NetDiskDentry.ROOT_ID : dir);
        load();
    }

    @Override
    protected void setupActivityComponent() {
    }

    protected String currentDir() {
        return mDirs.peek();
    }

    /** The names of the entries shown. */
    protected ArrayList<String> names() {
        ArrayList<String> names = new ArrayList<>();
        for (NetDiskDentry entry : mEntries) {
            names.add(entry.name);
        }
        return names;
    }

    protected void load() {
        final String dir = currentDir();
        // dir is captured before the call, so the answer can be matched to the folder on top when
        // it arrives.
        run(() -> NetDiskSdk.instance.list(dir), entries -> {
            // An answer for a folder no longer on top is dropped. E.g. open "a" and press Back
            // before its listing returns: the late answer for "a" is ignored, and only the root's
            // answer fills the list.
            if (!dir.equals(currentDir())) {
                return;
            }
            mEntries.clear();
            for (NetDiskDentry entry : entries) {
                if (shows(entry)) {
                    mEntries.add(entry);
                }
            }
            mAdapter.notifyDataSetChanged();
        });
    }

    /** Whether the list shows this entry. */
    protected boolean shows(NetDiskDentry entry) {
        return true;
    }

    protected abstract void onFileClick(NetDiskDentry file);

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mEntries, which is what the adapter draws, so an entry that shows
        // filtered out is never reached here.
        NetDiskDentry entry = mEntries.get(position);
        if (entry.isDir()) {
            mDirs.push(entry.id);
            load();
        } else {
            onFileClick(entry);
        }
    }

    @Override
    public void onBackPressed() {
        // Size 1 means the start folder is shown; only then does Back leave the screen.
        if (mDirs.size() > 1) {
            mDirs.pop();
            load();
        } else {
            super.onBackPressed();
        }
    }

    /** Runs the call on a worker thread, then done on the main thread; a failure is shown as a toast. */
    protected <T> void run(final Call<T> call, final Done<T> done) {
        // Each call gets its own thread named netdisk, and nothing limits how many run at once.
        new Thread(() -> {
            try {
                final T result = call.call();
                runOnUiThread(() -> done.done(result));
            } catch (final ResourceException e) {
                // Only ResourceException becomes a toast with its message; done is then not
                // called, so the list keeps its previous entries.
                runOnUiThread(() -> Toast.makeText(this, getString(R.string.netdisk_failed, e.getMessage()),
                        Toast.LENGTH_SHORT).show());
            }
        }, "netdisk").start();
    }
}
