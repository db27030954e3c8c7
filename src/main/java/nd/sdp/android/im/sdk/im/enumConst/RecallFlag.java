/*
 * Gives the recall state and the integer stored in the messages table. getType converts a stored
 * integer back to a constant, or to null when the integer is outside 0 to 5.
 */
package nd.sdp.android.im.sdk.im.enumConst;

/**
 * Recall state of a message, stored in the messages table's "recall_flag" (NULL reads as 0, none).
 * RECEIVED: someone else recalled it; SUCCESS, TIMEOUT, FAILED, NO_RESPONSE: outcome of one's
 * own recall (the transport's IMCORE/DISP_RECALL_MSG_TIMEOUT and _FAILED give TIMEOUT and FAILED).
 */
public enum RecallFlag {
    RECALL_NONE(0),
    RECALL_SUCCESS(1),
    RECALL_RECEIVED(2),
    RECALL_TIMEOUT(3),
    RECALL_FAILED(4),
    RECALL_NO_RESPONSE(5);

    private final int value;

    RecallFlag(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The flag of the value, or null if no flag has it. */
    public static RecallFlag getType(int value) {
        // Example: a stored 3 gives RECALL_TIMEOUT, and a stored 6 gives null, not RECALL_NONE.
        for (RecallFlag flag : values()) {
            if (flag.value == value) {
                return flag;
            }
        }
        return null;
    }
}
