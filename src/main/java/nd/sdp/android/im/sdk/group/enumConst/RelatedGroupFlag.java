/*
 * Converts how a related group reached the user to and from its integer flag. The values equal the
 * ordinals, so parcelling by ordinal and storing by value give the same number. An unknown flag
 * looks up as null.
 */
package nd.sdp.android.im.sdk.group.enumConst;

/**
 * How a group is related to the user (the server's "flag", kept in "_flag"): the user was invited
 * into it, or asked to join it. RelatedGroup parcels the constant by its ordinal.
 */
public enum RelatedGroupFlag {
    INVITED(0),
    REQUESTED(1);

    private final int value;

    RelatedGroupFlag(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The flag of the value, or null if no flag has it. */
    public static RelatedGroupFlag getByValue(int value) {
        // Example: 1 gives REQUESTED. Any value other than 0 or 1 gives null.
        for (RelatedGroupFlag flag : values()) {
            if (flag.value == value) {
                return flag;
            }
        }
        return null;
    }
}
