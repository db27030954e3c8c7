/*
 * Resolves the app's external cache directory path, ending in a separator, and checks whether
 * external storage is mounted.
 */
package nd.sdp.android.im.core.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

public final class StorageUtils {
    /**
     * 外部存储是否可用
     *
     * @return true, 外部存储可用
     */
    public static boolean isExternalStorageMounted() {
        String sdcardState = Environment.getExternalStorageState();
        return sdcardState.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取ExternalCache目录的绝对路径
     *
     * @return 不可用时返回空字符串
     */
    public static String getExternalCacheDirPath(Context ctx) {
        // From API 8 the platform supplies the directory, and a null result gives an empty string.
        // Older versions build the Android/data/package/cache path by hand, but only when storage
        // is mounted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            return ctx.getExternalCacheDir() == null ? "" : withTrailingSeparator(ctx.getExternalCacheDir().getPath());
        } else {
            if (!isExternalStorageMounted()) {
                return "";
            }
            return String.format(Locale.getDefault(), Environment.getExternalStorageDirectory() + "/Android/data/%s/cache/", ctx.getPackageName());
        }
    }

    private static String withTrailingSeparator(String strDir) {
        // For /sdcard/cache this returns /sdcard/cache/; empty or already terminated paths pass
        // through unchanged.
        return TextUtils.isEmpty(strDir) || strDir.endsWith(File.separator) ? strDir : strDir + File.separator;
    }
}
