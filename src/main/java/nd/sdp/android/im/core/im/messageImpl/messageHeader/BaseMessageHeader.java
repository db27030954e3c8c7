/*
 * Base of one message header entry. Subclasses fill the protected mKey, and the value is kept as
 * the raw string, which an overriding setValue may also parse.
 */
package nd.sdp.android.im.core.im.messageImpl.messageHeader;

/**
 * 消息头的一项（"Key: value" 行）. A subclass sets its key in its constructor and may parse the
 * value in setValue.
 */
public abstract class BaseMessageHeader {

    protected String mKey;

    private String mValue;

    public String getKey() {
        return mKey;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }
}
