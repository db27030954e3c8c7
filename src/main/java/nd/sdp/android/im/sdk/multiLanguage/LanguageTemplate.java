/*
 * Holds one template text per template id and language. The constructor derives a storage key from
 * the language and template id, for example "en-US_7" for template "7" in "en-US"; that key and
 * the language have no getters here, and the class does not override equals.
 */
package nd.sdp.android.im.sdk.multiLanguage;

/**
 * A message template in one language. Rows of the IM database's "LanguageTemplate" table (columns
 * template_id and language are what LanguageDao queries); the key joins the two, so that saving
 * a template again replaces it.
 */
public class LanguageTemplate {
    private String id;
    private String template_id;
    private String language;
    private String template;

    public LanguageTemplate() {
    }

    public LanguageTemplate(String templateId, String language, String template) {
        // The language comes first in the key, the same order LanguageResourceInfo uses.
        this.id = language + "_" + templateId;
        this.template_id = templateId;
        this.language = language;
        this.template = template;
    }

    public String getTemplateId() {
        return template_id;
    }

    public String getTemplate() {
        return template;
    }
}
