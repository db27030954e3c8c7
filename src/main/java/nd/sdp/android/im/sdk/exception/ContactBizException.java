/*
 * Unchecked exception for contact calls, constructed from a numeric code and a message.
 */
package nd.sdp.android.im.sdk.exception;

/**
 * Unchecked error of a contact operation called with bad arguments. Callers read only
 * the message.
 */
public class ContactBizException extends RuntimeException {

    public ContactBizException(int code, String message) {
        super(message);
    }
}
