/*
 * Holds the JSON items list from a resource fetch and, after parseItems, a flattened id-to-text
 * map plus one LanguageResourceInfo per id for caching. Both derived fields stay null until
 * parseItems runs.
 */
package nd.sdp.android.im.sdk.multiLanguage;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LanguageResourceResult {

    @JsonProperty("items") private List<Map<String, String>> mItems;

    private Map<String, String> resourceMap;
    private List<LanguageResourceInfo> resourceInfos;

    /**
     * Both outputs are reset first, so null or empty items leave an empty map and list rather than
     * null. Later items overwrite earlier keys: [{a=x},{a=y,b=z}] gives {a=y,b=z} and two infos.
     */
    public void parseItems(String language) {
        resourceInfos = new ArrayList<>();
        resourceMap = new HashMap();
        if (mItems == null || mItems.size() <= 0) {
            return;
        }

        for (Map<String, String> resMap : mItems) {
            if (resMap == null || resMap.isEmpty()) {
                continue;
            }
            resourceMap.putAll(resMap);
        }

        Set<String> keys = resourceMap.keySet();
        for (String key : keys) {
            LanguageResourceInfo languageResourceInfo = new LanguageResourceInfo(language, key, resourceMap.get(key));
            resourceInfos.add(languageResourceInfo);
        }
    }

    public List<LanguageResourceInfo> getResourceInfos() {
        return resourceInfos;
    }

    public Map<String, String> getResourceMap() {
        return resourceMap;
    }
}
