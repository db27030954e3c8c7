/*
 * Checked exception of the IM SDK, built from a message alone or from a code and a message.
 */
package nd.sdp.android.im.sdk.exception;

/**
 * Checked error of the IM SDK. Callers pass a code for the kind of failure (0 invalid content,
 * 1 invalid file, 2 bad path, 8 file not created, 26 no context); the one-argument form is code 0.
 * Callers read only the message (some show it to the user), so that is all it keeps.
 */
public class IMException extends Exception {

    public IMException(String message) {
        // Delegates to the two-argument form, so both constructors share one path.
        this(0, message);
    }

    public IMException(int code, String message) {
        super(message);
    }
}
