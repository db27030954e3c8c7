// Stands in for the maker's utils library (utils.urlParam.UrlMacroparameterUtils): fills the macros ${uid} and
// ${nickName} of a target URL with the values of the page, URL-encoded.
package utils.urlParam;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class UrlMacroparameterUtils {

    /** The values that a page puts into its targets' URLs. */
    public static class UrlParamValue {
        public long uid;
        public String nickName;
    }

    private UrlMacroparameterUtils() {
    }

    public static String replaceMacro(String url, UrlParamValue value) {
        if (url == null || value == null) {
            return url;
        }
        return url.replace("${uid}", String.valueOf(value.uid)).replace("${nickName}", encode(value.nickName));
    }

    private static String encode(String text) {
        try {
            return text == null ? "" : URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
