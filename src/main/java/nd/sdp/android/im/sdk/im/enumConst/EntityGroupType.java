/*
 * Converts a conversation's entity group type between the constant, the integer stored and sent,
 * and the decimal string used in intent extras. Both getType overloads return null for anything
 * unrecognised, so a caller must handle null and not assume P2P.
 */
package nd.sdp.android.im.sdk.im.enumConst;

/**
 * Kind of a conversation's entity group: a chat between two users, a group, or a conference.
 * The value is what the conversation and message tables, the entity-group server ("grouptype")
 * and the transport ("conv_type") carry; other modules ask with 1 for P2P and 2 for GROUP too.
 */
public enum EntityGroupType {
    P2P(1),
    GROUP(2),
    CNF(3);

    private final int value;

    EntityGroupType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The value as a string, the form that travels in an intent extra. */
    public String getTypeString() {
        // String.valueOf gives the plain decimal form: GROUP becomes "2", with no padding or sign.
        return String.valueOf(value);
    }

    /** The type of the value, or null if no type has it. */
    public static EntityGroupType getType(int value) {
        for (EntityGroupType type : values()) {
            // Linear scan. Passing 3 returns CNF, and passing 0 returns null.
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }

    /** The type of a getTypeString() value, or null for null or any other string. */
    public static EntityGroupType getType(String typeString) {
        for (EntityGroupType type : values()) {
            // The match is exact, with no trimming or parsing. "2" gives GROUP, but " 2" and "02"
            // give null. A null argument never equals a string, so it also gives null.
            if (type.getTypeString().equals(typeString)) {
                return type;
            }
        }
        return null;
    }
}
