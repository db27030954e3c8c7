/*
 * Plain text message that can be switched to burn-after-read. newInstance stores the same text
 * both in the transient mText and as the raw body. setBurn swaps the content type to BURN_TYPE,
 * and isBurn compares content types, so it reports true afterwards.
 */
package nd.sdp.android.im.core.im.messageImpl;

import nd.sdp.android.im.core.orm.frame.annotation.Transient;
import nd.sdp.android.im.sdk.im.enumConst.ContentType;
import nd.sdp.android.im.sdk.im.message.ITextMessage;

/**
 * 文本消息: the body is the text itself.
 */
public class TextMessageImpl extends SDPMessageImpl implements ITextMessage {

    /**
     * Content type of burn texts. isBurn compares against it ignoring case, so a received type in
     * any letter case counts.
     */
    private static final String BURN_TYPE = "text-burn/plain";

    /** Seconds a burn-after-read text stays once read. */
    private static final int DEFAULT_BURN_TIME = 10;

    @Transient
    private String mText;

    public TextMessageImpl() {
        contentType = ContentType.TEXT.getStringValue();
        // Every text gets the burn remain time up front, so the time is already in place if
        // setBurn is called later.
        mDefaultRemainTime = DEFAULT_BURN_TIME;
    }

    public static TextMessageImpl newInstance(String text) {
        TextMessageImpl message = new TextMessageImpl();
        message.setText(text);
        message.setRawMessage(text);
        message.setRead(true);
        return message;
    }

    @Override
    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    /** Makes this a burn-after-read text, sent with the highest QoS. */
    public void setBurn() {
        contentType = BURN_TYPE;
        mQosFlag = 2;
    }

    @Override
    public boolean isBurn() {
        return BURN_TYPE.equalsIgnoreCase(contentType);
    }
}
