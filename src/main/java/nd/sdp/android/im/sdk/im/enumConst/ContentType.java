/*
 * Connects each message kind to the Content-Type string it travels under. getStringValue gives the
 * header value for an outgoing message. getTypeByString turns an incoming header back into a
 * constant, and anything unrecognised comes back as null rather than UNKNOWN, so callers choose
 * the fallback themselves.
 */
package nd.sdp.android.im.sdk.im.enumConst;

/**
 * Kind of a message's content: the string is the value of its Content-Type header, under which
 * the parsers and senders are registered. Burn-after-read variants ("text-burn/plain",
 * "audio-burn/xml", "img-burnAfterRead/xml", "video-burnAfterRead/xml") and "folder/xml" are
 * plain strings of the classes that use them, not constants here.
 */
public enum ContentType {
    TEXT("text/plain"),
    AUDIO("audio/xml"),
    PICTURE("img/xml"),
    FILE("file/xml"),
    VIDEO("video/xml"),
    LINK("link/xml"),
    ARTICLE("article/xml"),
    BOX("box/xml"),
    RICH("rich/xml"),
    SMILEY("smiley/xml"),
    ASSOCIATE("associate/xml"),
    STREAM("stream/xml"),
    PSP_EVENT("psp-event/xml"),
    /** System notification (JSON with a "cmd"). */
    SYSTEM("system/json"),
    SYSTEM_P2P("system-p2p/json"),
    CONTROL("control/json"),
    MODULE_EVENT("module-event/plain"),
    DISPATCH_EVENT("dispatch-event/plain"),
    SYNC("sync/plain"),
    TEL("tel/plain"),
    UNKNOWN("unknown/plain");

    /**
     * Each string is unique among the constants, so the lookup below can match at most one
     * constant.
     */
    private final String stringValue;

    ContentType(String stringValue) {
        this.stringValue = stringValue;
    }

    public String getStringValue() {
        return stringValue;
    }

    /**
     * The type whose string is the given Content-Type (case ignored, as headers are), or null for
     * null or a string of no type (burn-after-read variants included).
     */
    public static ContentType getTypeByString(String contentType) {
        for (ContentType type : values()) {
            // String.equalsIgnoreCase returns false for a null argument, which is why null input
            // falls through to null. As an example, "IMG/XML" matches PICTURE, while
            // "unknown/plain" matches UNKNOWN only because UNKNOWN carries that exact string.
            if (type.stringValue.equalsIgnoreCase(contentType)) {
                return type;
            }
        }
        return null;
    }
}
