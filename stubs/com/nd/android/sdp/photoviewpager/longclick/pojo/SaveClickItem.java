// Stands in for the maker's photo viewer library's SaveClickItem: copies the picture (from the image cache) into
// the Pictures folder.
package com.nd.android.sdp.photoviewpager.longclick.pojo;

import android.app.Activity;
import android.os.Environment;
import android.widget.Toast;

import com.nd.android.sdp.common.photoviewpager.pojo.PicInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class SaveClickItem extends LongClickItem {
    @Override
    public String getLabel() {
        return "Save";
    }

    @Override
    public void onClick(Activity activity, PicInfo info) {
        File cached = ImageLoader.getInstance().getDiskCache().get(address(info));
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        try {
            if (cached == null || !cached.exists()) {
                throw new IOException("not downloaded");
            }
            dir.mkdirs();
            Files.copy(cached.toPath(), new File(dir, cached.getName() + ".jpg").toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            Toast.makeText(activity, "Saved", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
