/*
 * Binds the templates answer with Jackson and flattens it. The answer carries no language, so
 * getTemplates stamps each template with the language the caller asked for. For example,
 * {"items":[{"7":"Hi $user$","8":"Bye"}]} asked in "en-US" gives two templates with ids "7" and
 * "8".
 */
package nd.sdp.android.im.sdk.multiLanguage;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Answer of GET {agentUrl}/agents/langs/templates?ids=..., shaped like LanguageResourceResult's:
 * "items" is a list of maps from template id to the template in the language asked for.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LanguageTemplateResult {

    /**
     * Unknown top-level fields are ignored thanks to the class annotation. A missing "items"
     * leaves this field null.
     */
    @JsonProperty("items")
    private List<Map<String, String>> mItems;

    /** Every template of the answer, tagged with the given language; never null. */
    public List<LanguageTemplate> getTemplates(String language) {
        List<LanguageTemplate> templates = new ArrayList<>();
        // A null list, or a null map inside it, contributes nothing, so the result is empty rather
        // than an exception.
        if (mItems != null) {
            for (Map<String, String> item : mItems) {
                if (item == null) {
                    continue;
                }
                // Every entry of every map becomes its own template. Entries keep the order of
                // their map, and duplicate ids across maps produce duplicate templates.
                for (Map.Entry<String, String> entry : item.entrySet()) {
                    templates.add(new LanguageTemplate(entry.getKey(), language, entry.getValue()));
                }
            }
        }
        return templates;
    }
}
