/*
 * Names the Content-Encoding header value. getValue returns the exact lowercase string that goes
 * on the wire.
 */
package nd.sdp.android.im.sdk.im.enumConst;

/**
 * Value of a message's Content-Encoding header.
 */
public enum ContentEncoding {
    /** Content sent as it is, not compressed. */
    IDENTITY("identity");

    private final String value;

    ContentEncoding(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
