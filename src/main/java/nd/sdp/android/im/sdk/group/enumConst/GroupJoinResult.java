/*
 * Maps the integer join result sent by the server to a constant. Lookup is a linear scan over
 * values(), so any integer outside 1 to 3 (0, say, or 4) yields null, and callers must handle
 * that.
 */
package nd.sdp.android.im.sdk.group.enumConst;

/**
 * Outcome of a request to join a group (the server's "result"), matching the group's
 * GroupJoinRequestPolicy: 1 granted at once, 2 left for a manager to approve, 3 rejected.
 */
public enum GroupJoinResult {
    GroupJoinAccepted(1),
    GroupJoinPendingApprove(2),
    GroupJoinRejected(3);

    /**
     * The wire value of the constant. It is read only by the lookup below, because the enum has no
     * getter for it.
     */
    private final int value;

    GroupJoinResult(int value) {
        this.value = value;
    }

    /** The result of the value, or null if no result has it. */
    public static GroupJoinResult getGroupJoinResultByValue(int value) {
        // The three constants hold distinct values, so at most one can match; the scan ends at the
        // first match.
        for (GroupJoinResult result : values()) {
            if (result.value == value) {
                return result;
            }
        }
        return null;
    }
}
