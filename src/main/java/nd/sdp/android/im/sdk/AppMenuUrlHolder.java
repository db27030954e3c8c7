/*
 * Static holder for the app menu base URL; it is empty until setAppMenuUrl is called, which
 * ImServerConfig.loadConfig does.
 */
package nd.sdp.android.im.sdk;

/**
 * 配置文件读取，用于应用菜单的url
 */
public final class AppMenuUrlHolder {

    private static String appMenuUrl = "";

    public static void setAppMenuUrl(String serviceUrl) {
        AppMenuUrlHolder.appMenuUrl = serviceUrl;
    }

    public static String getAppMenuUrl() {
        return appMenuUrl;
    }
}
