/*
 * Holds the IM server base URL in a mutable static field that setBaseUrl overwrites for all later
 * readers.
 */
package nd.sdp.android.im.sdk.im;

/**
 * IM服务器配置
 */
public class ImServerConfig {

    public static String baseUrl = "http://im-transfer.example/v2.0";

    /**
     * 设置IM服务器SDP域名
     * @param url IM服务器SDP域名
     */
    public static void setBaseUrl(String url){
        baseUrl = url;
    }

}
