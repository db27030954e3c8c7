// Stands in for the maker's media recorder library's MediaRecorderFactory: records a short video with the system
// camera (its length limit from the option) and returns it as extra "video_info".
package com.nd.android.social.mediaRecorder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.nd.android.social.mediaRecorder.bean.VideoInfo;
import com.nd.android.social.mediaRecorder.internal.RecorderOption;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class MediaRecorderFactory {
    private MediaRecorderFactory() {
    }

    public static void toRecordVideoActivity(Activity activity, RecorderOption option, int requestCode) {
        activity.startActivityForResult(new Intent(activity, RecordActivity.class).putExtra("option", option),
                requestCode);
    }

    /** Asks the camera for a video into the cache, then makes its thumbnail. */
    public static class RecordActivity extends Activity {
        private File mVideo;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            RecorderOption option = (RecorderOption) getIntent().getSerializableExtra("option");
            mVideo = new File(getExternalCacheDir(), "video_" + System.currentTimeMillis() + ".mp4");
            startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mVideo))
                    .putExtra(MediaStore.EXTRA_DURATION_LIMIT, option.maxVideoDuration), 1);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (resultCode == RESULT_OK && mVideo.exists()) {
                File thumb = new File(mVideo.getPath() + ".jpg");
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(mVideo.getPath(),
                        MediaStore.Images.Thumbnails.MINI_KIND);
                try (FileOutputStream out = new FileOutputStream(thumb)) {
                    if (bitmap != null) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    }
                } catch (IOException ignored) {
                    // the video goes without a thumbnail
                }
                setResult(RESULT_OK, new Intent().putExtra("video_info",
                        new VideoInfo(mVideo.getPath(), thumb.getPath())));
            }
            finish();
        }
    }
}
