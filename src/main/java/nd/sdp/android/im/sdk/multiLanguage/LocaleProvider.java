/*
 * Supplies the language code used for cache lookups and translation requests.
 */
package nd.sdp.android.im.sdk.multiLanguage;

public interface LocaleProvider {
    public String getLanguage();
}
