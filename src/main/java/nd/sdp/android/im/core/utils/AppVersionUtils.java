/*
 * Reads the host app's versionName from the PackageManager and never returns null.
 */
package nd.sdp.android.im.core.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public final class AppVersionUtils {
    /**
     * The versionName of the host application, or "" when the package can't be read.
     */
    public static String getAppVersion(Context context) {
        try {
            String version = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName can be unset, so null also becomes an empty string.
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
