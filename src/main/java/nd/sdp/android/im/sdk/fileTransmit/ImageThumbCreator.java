/*
 * Makes a downscaled JPEG thumbnail. It first reads the picture's size without decoding pixels,
 * then picks a power-of-two sample size, decodes at that size, compresses at quality 80 and writes
 * the file.
 */
package nd.sdp.android.im.sdk.fileTransmit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The thumbnail callback that IM start hands to UploadManagerFactory: the compressed copy of a picture that a
 * picture message uploads, a JPEG no wider or taller than MAX_SIDE (halving steps), written to the given path.
 */
public class ImageThumbCreator implements CreateThumbCallback {

    private static final int MAX_SIDE = 1280;

    /** Returns the written file; null when the picture cannot be read or written. */
    @Override
    public File createThumb(@NonNull Context context, @NonNull String filePath, @NonNull String target) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This decode only fills outWidth and outHeight; no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = 1;
        // Doubles until the longer side fits: for 4000x3000, 4000/2 = 2000 is still too big and
        // 4000/4 = 1000 fits, so inSampleSize is 4. An unreadable file leaves the size at -1, so
        // the loop never runs.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        // Null when the file is missing or is not a decodable image.
        if (bitmap == null) {
            return null;
        }
        File file = new File(target);
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out) ? file : null;
        } catch (IOException e) {
            return null;
        } finally {
            // Runs on every path after compress, freeing the bitmap's pixel memory.
            bitmap.recycle();
        }
    }
}
