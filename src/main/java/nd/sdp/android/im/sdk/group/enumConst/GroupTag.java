/*
 * Converts a group's kind to and from its integer tag. Because each value equals its constant's
 * ordinal, the code that parcels by ordinal and the code that stores by value agree. getByValue
 * and getTag both give null for an unknown tag.
 */
package nd.sdp.android.im.sdk.group.enumConst;

/**
 * Kind of a group, the server's "tag" (kept in the "_tag" columns): an ordinary group, a
 * discussion group, or a department's group. RelatedGroup parcels the constant by its ordinal.
 */
public enum GroupTag {
    GROUP(0),
    DISCUSSION(1),
    DEPARTMENT(2);

    private final int value;

    GroupTag(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The tag of the value, or null if no tag has it. */
    public static GroupTag getByValue(int value) {
        // Linear scan. A tag of 2 returns DEPARTMENT, and a tag of 3 returns null.
        for (GroupTag tag : values()) {
            if (tag.value == value) {
                return tag;
            }
        }
        return null;
    }

    /** Same as getByValue. */
    public static GroupTag getTag(int value) {
        return getByValue(value);
    }
}
