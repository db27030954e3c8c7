/*
 * Fills placeholders in the text with values from the map.
 */
package nd.sdp.android.im.sdk.multiLanguage;

import java.util.Map;

public interface TextReplacer {
    public CharSequence replace(CharSequence text, Map<String, String> stringStringMap);
}
