/*
 * Static holder for the history message base URL, empty until set; the field is public, so it can
 * also be read or written directly.
 */
package nd.sdp.android.im.sdk;

public final class HistoryMessageUrlHolder
{
    public static String historyMessageUrl = "";

    public static void setHistoryMessageUrl(String service) {
        HistoryMessageUrlHolder.historyMessageUrl = service;
    }

    public static String getHistoryMessageUrl() {
        return historyMessageUrl;
    }
}
