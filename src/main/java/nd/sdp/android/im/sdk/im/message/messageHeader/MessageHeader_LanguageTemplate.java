/*
 * The Language-Template header. It has no parsing of its own, so its value is the template id
 * exactly as received.
 */
package nd.sdp.android.im.sdk.im.message.messageHeader;

import nd.sdp.android.im.core.im.messageImpl.messageHeader.BaseMessageHeader;

/**
 * 消息头：多语言模板ID（value）
 */
public class MessageHeader_LanguageTemplate extends BaseMessageHeader {

    private static final String KEY = "Language-Template";

    public MessageHeader_LanguageTemplate() {
        mKey = KEY;
    }
}
