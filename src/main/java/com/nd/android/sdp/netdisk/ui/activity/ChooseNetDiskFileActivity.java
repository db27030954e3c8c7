/*
 * Extends the folder browser. onCreate hides the inherited action button, a file tap builds the
 * result and finishes, and folder taps stay with the parent class. start launches it for a result
 * with the caller's request code.
 */
package com.nd.android.sdp.netdisk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.nd.android.sdp.netdisk.sdk.NetDiskDentry;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Picks one netdisk file for the caller: the result's extra send_list holds one map (md5, file_name, file_size).
 */
public class ChooseNetDiskFileActivity extends DentryListActivity {

    public static final String KEY_SEND_LIST = "send_list";
    public static final String KEY_MD5 = "md5";
    public static final String KEY_FILE_NAME = "file_name";
    public static final String KEY_FILE_SIZE = "file_size";

    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ChooseNetDiskFileActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAction.setVisibility(View.GONE);
    }

    @Override
    protected void onFileClick(NetDiskDentry file) {
        // file_size is boxed as a Long, e.g. 2048L for a 2048-byte file; the HashMap and ArrayList
        // are both Serializable, which lets the list go into an intent extra.
        HashMap<String, Object> picked = new HashMap<>();
        picked.put(KEY_MD5, file.md5);
        picked.put(KEY_FILE_NAME, file.name);
        picked.put(KEY_FILE_SIZE, file.size);
        ArrayList<HashMap<String, Object>> sendList = new ArrayList<>();
        sendList.add(picked);
        // RESULT_OK comes only from this path; leaving with Back from the start folder gives the
        // caller the default cancelled result.
        setResult(RESULT_OK, new Intent().putExtra(KEY_SEND_LIST, sendList));
        finish();
    }
}
