/*
 * Holds the QR-code login base URL in one static field, shared process-wide and replaced by each
 * setBaseUrl call.
 */
package nd.sdp.android.im.sdk.im;

/**
 * 配置文件读取，用于扫码登录的url
 */
public final class QrCodeLoginConfig {

    /**
     * Empty until ImServerConfig.loadConfig sets it.
     */
    private static String baseUrl = "";

    public static void setBaseUrl(String serviceUrl) {
        // The last caller wins. The value is stored as given, with no checking, so a null argument
        // is kept as null.
        QrCodeLoginConfig.baseUrl = serviceUrl;
    }
}
