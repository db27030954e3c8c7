/*
 * Lists only the netdisk's folders and, when opened with an md5, lets the user save that content
 * into the folder being shown. startQuickUpload puts the md5 and file name into the intent.
 * onCreate reads them back after the base list is built. It then either hides the action button,
 * when there is no md5, or makes it start a quick upload into currentDir and close the page once
 * run reports success.
 */
package com.nd.android.sdp.netdisk.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.nd.android.sdp.netdisk.R;
import com.nd.android.sdp.netdisk.sdk.NetDiskDentry;
import com.nd.android.sdp.netdisk.sdk.NetDiskSdk;

/**
 * The netdisk's folders. Opened by startQuickUpload it saves a file that the content service holds (by md5) into the
 * folder that the user opens and confirms.
 */
public class DirectoryListActivity extends DentryListActivity {

    public static final String KEY_MD5 = "md5";
    public static final String KEY_FILE_NAME = "filename";

    public static void startQuickUpload(Context context, String md5, String fileName) {
        Intent intent = new Intent(context, DirectoryListActivity.class);
        intent.putExtra(KEY_MD5, md5);
        intent.putExtra(KEY_FILE_NAME, fileName);
        // A context that is not an activity has no task to start into, so Android needs the
        // new-task flag here or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String md5 = getIntent().getStringExtra(KEY_MD5);
        final String fileName = getIntent().getStringExtra(KEY_FILE_NAME);
        // An empty md5 counts the same as a missing one: there is nothing to save, so the page is
        // only a folder browser.
        if (TextUtils.isEmpty(md5)) {
            mAction.setVisibility(View.GONE);
            return;
        }
        mAction.setText(R.string.netdisk_save_here);
        mAction.setOnClickListener(v -> {
            // The folder is read when the button is tapped, so the upload goes to the folder the
            // user has open at that moment, not the one shown at creation.
            final String dir = currentDir();
            run(() -> NetDiskSdk.instance.quickUpload(dir, md5, fileName), saved -> {
                Toast.makeText(this, R.string.netdisk_saved, Toast.LENGTH_SHORT).show();
                finish();
            });
        });
    }

    @Override
    protected boolean shows(NetDiskDentry entry) {
        // An entry is kept only when it is a folder.
        return entry.isDir();
    }

    @Override
    protected void onFileClick(NetDiskDentry file) {
    }
}
