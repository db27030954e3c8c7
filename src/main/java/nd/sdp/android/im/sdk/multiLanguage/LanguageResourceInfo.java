/*
 * Holds one translated text. The two-argument constructor builds the key as language + "_" +
 * resId, so ("en-US", "12") gives "en-US_12". Equality and hashing use only that key, which is why
 * a set or a store keeps a single entry per language and resource, whatever the text.
 */
package nd.sdp.android.im.sdk.multiLanguage;

/**
 * One translated resource: the text (src) of a resource id in a language. Rows of the IM
 * database's "LanguageResourceInfo" table; the key joins language and resource id, so that saving
 * a resource again replaces it.
 */
public class LanguageResourceInfo {
    private String id;
    private String language;
    private String resId;
    private String src;

    /**
     * Leaves every field null. Such an object has a null key, and the equals below treats it as
     * equal to nothing.
     */
    public LanguageResourceInfo() {
    }

    public LanguageResourceInfo(String language, String resId, String src) {
        // The key is derived from the other two fields and has no setter, so changing them later
        // would not update it.
        this.id = language + "_" + resId;
        this.language = language;
        this.resId = resId;
        this.src = src;
    }

    public String getId() {
        return id;
    }

    public String getLanguage() {
        return language;
    }

    public String getResId() {
        return resId;
    }

    public String getSrc() {
        return src;
    }

    /** Same key, same resource: LanguageResolver keeps one of each. */
    @Override
    public boolean equals(Object o) {
        // The text is not compared, so an updated translation of the same resource counts as equal
        // and replaces the old one.
        return o instanceof LanguageResourceInfo && id != null && id.equals(((LanguageResourceInfo) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
