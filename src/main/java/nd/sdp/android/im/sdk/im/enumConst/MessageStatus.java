/*
 * Gives the message state and the integer stored for it. getValue writes the state; this enum has
 * no reverse lookup, so reading a stored value back means matching it against getValue of each
 * constant.
 */
package nd.sdp.android.im.sdk.im.enumConst;

/**
 * State of a message: received from someone else, or the send state of one's own message.
 * The value is what the messages table stores in "status".
 */
public enum MessageStatus {
    SEND_SENDING(0),
    SEND_SUCCESS(1),
    SEND_FAIL(2),
    /** The server refused the message (e.g. the sender is not allowed to write there). */
    SEND_FORBIDDEN(3),
    RECEIVED(4);

    /**
     * These numbers are persisted, so changing one would misread every row already stored.
     */
    private final int value;

    MessageStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
