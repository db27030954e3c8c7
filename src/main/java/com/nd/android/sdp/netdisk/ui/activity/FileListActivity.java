/*
 * The main netdisk browser, built on the shared dentry list base. The action button opens a dialog
 * to create a folder, and a long tap opens a rename dialog for the tapped entry. The dialogs
 * answer through setUserTyped and setNewName. Each runs its server call through run and calls load
 * on success, so the new or renamed entry appears.
 */
package com.nd.android.sdp.netdisk.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.nd.android.sdp.netdisk.R;
import com.nd.android.sdp.netdisk.sdk.NetDiskDentry;
import com.nd.android.sdp.netdisk.sdk.NetDiskSdk;
import com.nd.android.sdp.netdisk.ui.view.CreateFolderDialog;
import com.nd.android.sdp.netdisk.ui.view.RenameDialog;

/**
 * The netdisk's main page: the user's files and folders; a new folder (CreateFolderDialog), a long tap renames an
 * entry (RenameDialog).
 */
public class FileListActivity extends DentryListActivity implements CreateFolderDialog.CallBack,
        RenameDialog.CallBack, AdapterView.OnItemLongClickListener {

    public static void start(Context context) {
        Intent intent = new Intent(context, FileListActivity.class);
        // A context that is not an activity cannot start an activity without the new-task flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAction.setText(R.string.netdisk_create_folder);
        // "create_folder" is the tag under which the dialog is added to the fragment manager.
        mAction.setOnClickListener(v -> CreateFolderDialog.newInstance().show(getFragmentManager(), "create_folder"));
        mListView.setOnItemLongClickListener(this);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        NetDiskDentry entry = (NetDiskDentry) parent.getItemAtPosition(position);
        // The dialog gets the entry's id, its current name, the names now listed and whether it is
        // a folder. It answers with the id and the new name through setNewName.
        RenameDialog.newInstance(entry.id, entry.name, names(), entry.isDir()).show(getFragmentManager(), "rename");
        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
    }

    @Override
    protected void onFileClick(NetDiskDentry file) {
    }

    @Override
    public void setUserTyped(String name) {
        // The directory is read when the dialog answers, so the folder is created in the folder
        // shown at that moment.
        final String dir = currentDir();
        run(() -> NetDiskSdk.instance.createFolder(dir, name), folder -> load());
    }

    @Override
    public void setNewName(String dentryId, String newName, String oldName) {
        // The rename is addressed by id alone. The list is reloaded only after the server call
        // succeeds.
        run(() -> NetDiskSdk.instance.rename(dentryId, newName), entry -> load());
    }
}
