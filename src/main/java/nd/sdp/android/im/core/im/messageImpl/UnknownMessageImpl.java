/*
 * Fallback message type: the constructor only tags the content type as UNKNOWN and leaves the raw
 * body untouched.
 */
package nd.sdp.android.im.core.im.messageImpl;

import nd.sdp.android.im.sdk.im.enumConst.ContentType;


/**
 * A message of a content type this SDK does not know; the body is kept as it is.
 */
public class UnknownMessageImpl extends SDPMessageImpl {

    public UnknownMessageImpl() {
        contentType = ContentType.UNKNOWN.getStringValue();
    }
}
