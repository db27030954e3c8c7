/*
 * Converts between a member's role and the integer grade the server uses. getIntValue writes the
 * grade, and getGroupMemberRoleByValue reads one back, giving null for a grade outside 1 to 3.
 */
package nd.sdp.android.im.sdk.group.enumConst;

/**
 * Role of a member in a group; the value is the server's "grade" / "member_grade" (the owner is
 * 3, as MyGroups.createGroup sets it).
 */
public enum GroupMemberRole {
    GroupMemberRoleNormal(1),
    GroupMemberRoleAdmin(2),
    GroupMemberRoleOwner(3);

    private final int value;

    GroupMemberRole(int value) {
        this.value = value;
    }

    public int getIntValue() {
        return value;
    }

    /** The role of the grade, or null if no role has it. */
    public static GroupMemberRole getGroupMemberRoleByValue(int value) {
        // Linear scan in declaration order. Grade 2 returns GroupMemberRoleAdmin, and grade 0
        // falls through to null.
        for (GroupMemberRole role : values()) {
            if (role.value == value) {
                return role;
            }
        }
        return null;
    }
}
