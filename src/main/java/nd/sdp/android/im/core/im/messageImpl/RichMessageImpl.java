/*
 * Marks a message of the RICH content type; the body and all behaviour come from SDPMessageImpl.
 */
package nd.sdp.android.im.core.im.messageImpl;

import nd.sdp.android.im.sdk.im.enumConst.ContentType;
import nd.sdp.android.im.sdk.im.message.IRichMessage;

/**
 * 富文本消息: a body the UI renders as it is.
 */
public class RichMessageImpl extends SDPMessageImpl implements IRichMessage {

    public RichMessageImpl() {
        contentType = ContentType.RICH.getStringValue();
    }
}
