/*
 * Gives messages of content types without their own class a place to live, with the body kept raw
 * in rawMessage.
 */
package nd.sdp.android.im.core.im.messageImpl;

import nd.sdp.android.im.sdk.im.enumConst.ContentType;


/**
 * A stored message of a content type without a parser (the stored type is kept).
 */
public class CustomMessageImpl extends SDPMessageImpl {

    public CustomMessageImpl() {
        // Only a default: parseFromString and unpackMessage overwrite it with the type the message
        // actually arrived with.
        contentType = ContentType.UNKNOWN.getStringValue();
    }
}
