// Stands in for the maker's photo picker library's PhotoPickerActivity: lists the pictures of the media store; the
// ones tapped are returned (extra "SELECTED_PHOTOS_V2", compressed, not originals) when confirmed.
package com.nd.android.sdp.common.photopicker;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nd.android.sdp.common.photopicker.entity.PhotoPickerResult;

import java.util.ArrayList;

public class PhotoPickerActivity extends ListActivity {
    private final ArrayList<String> mPaths = new ArrayList<>();
    private final ArrayList<String> mPicked = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try (Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (c != null && c.moveToNext()) {
                mPaths.add(c.getString(0));
            }
        }
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, mPaths));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        String path = mPaths.get(position);
        if (!mPicked.remove(path)) {
            mPicked.add(path);
        }
    }

    /** The user confirms the pictures tapped. */
    public void confirm() {
        setResult(RESULT_OK, new Intent().putExtra("SELECTED_PHOTOS_V2", new PhotoPickerResult(mPicked, false)));
        finish();
    }

    @Override
    public void onBackPressed() {
        if (mPicked.isEmpty()) {
            super.onBackPressed();
        } else {
            confirm();
        }
    }
}
