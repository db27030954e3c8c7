/*
 * Converts the state of an invitation or join request to and from its integer. The values 0 to 2
 * equal the ordinals, which keeps ordinal-based parcelling consistent with stored values. Unknown
 * integers look up as null.
 */
package nd.sdp.android.im.sdk.group.enumConst;

/**
 * State of a related group's invitation or request (the server's "status", kept in "_status").
 * RelatedGroup parcels the constant by its ordinal.
 */
public enum RelatedGroupStatus {
    PENDING(0),
    ACCEPTED(1),
    REFUSED(2);

    private final int value;

    RelatedGroupStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The state of the value, or null if no state has it. */
    public static RelatedGroupStatus getByValue(int value) {
        // Example: 2 gives REFUSED, and -1 gives null.
        for (RelatedGroupStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return null;
    }
}
