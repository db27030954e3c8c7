// Stands in for the maker's photo picker library's PreviewActivity: shows one picture and returns it as the
// picked result (extra "SELECTED_PHOTOS_V2", sent as the original) when confirmed.
package com.nd.android.sdp.common.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.nd.android.sdp.common.photopicker.entity.PhotoPickerResult;

import java.util.ArrayList;

public class PreviewActivity extends Activity {
    private static final String PATH = "path";

    public static void start(Fragment fragment, String path, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), PreviewActivity.class);
        intent.putExtra(PATH, path);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String path = getIntent().getStringExtra(PATH);
        ImageView image = new ImageView(this);
        image.setImageURI(android.net.Uri.fromFile(new java.io.File(path)));
        image.setOnClickListener(v -> confirm(path));
        setContentView(image);
    }

    /** The user confirms the picture. */
    public void confirm(String path) {
        ArrayList<String> list = new ArrayList<>();
        list.add(path);
        setResult(RESULT_OK, new Intent().putExtra("SELECTED_PHOTOS_V2", new PhotoPickerResult(list, true)));
        finish();
    }
}
