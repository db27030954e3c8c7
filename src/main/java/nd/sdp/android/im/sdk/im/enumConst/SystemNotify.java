/*
 * Maps a system message's cmd string to a kind and a keep flag. getType identifies an incoming
 * command, and getValue tells the caller whether to store and show the message or only act on it.
 * In this table the flag is true exactly for the commands that begin with NTF_. Constant names do
 * not always equal their cmd (for example, PSP_SUBSCRIBE_VALUE has the cmd "OA_SUBSCRIBE"), so
 * commands must be looked up through getType, never through valueOf.
 */
package nd.sdp.android.im.sdk.im.enumConst;

/**
 * Kind of a system message, told by the "cmd" of its JSON content. The value says whether the
 * message is kept and shown in its conversation (true) or only handled and dropped (false).
 * Commands that start with "NTF" are notifications to the user: a system message from an agent
 * opens a conversation only for those. The official-account commands (OA_*) are the ones that
 * PspNotifyProcessor checks.
 */
public enum SystemNotify {
    // friends, blacklist, concerns (from the friend agent)
    FRIEND_ADDED("NTF_FRIEND_ADDED", true),
    /**
     * Removing a friend carries no NTF_ prefix, so it is handled and dropped, unlike the added,
     * requested, refused and accepted notices around it.
     */
    FRIEND_REMOVED("FRIEND_REMOVED", false),
    FRIEND_REQUESTED("NTF_FRIEND_REQUESTED", true),
    FRIEND_REFUSED("NTF_FRIEND_REFUSED", true),
    FRIEND_ACCEPTED("NTF_FRIEND_ACCEPTED", true),
    FRIEND_APPROVAL_CONVERSATION("NTF_FRIEND_APPROVAL_CONVERSATION", true),
    FRIEND_EDIT("FRIEND_EDIT", false),
    FRIEND_WITHOUT_APPROVAL("NTF_FRIEND_WITHOUT_APPROVAL", true),
    FRIEND_GROUP_ADD("FRIEND_GROUP_ADD", false),
    FRIEND_GROUP_DEL("FRIEND_GROUP_DEL", false),
    FRIEND_GROUP_MODIFY("FRIEND_GROUP_MODIFY", false),
    BLACK_ADD("BLACK_ADD", false),
    BLACK_REMOVE("BLACK_REMOVE", false),
    CONCERN_ADD("CONCERN_ADD", false),
    CONCERN_DELETE("CONCERN_DELETE", false),

    // groups (leaving, being kicked and dismissal remove the conversation, so they are dropped)
    GROUP_ADDED("NTF_GROUP_ADDED", true),
    GROUP_CREATED("NTF_GROUP_CREATED", true),
    GROUP_MEMBER_ADDED("NTF_GROUP_MEMBER_ADDED", true),
    GROUP_MEMBER_REMOVED("NTF_GROUP_MEMBER_REMOVED", true),
    GROUP_MEMBER_EXIT("NTF_GROUP_MEMBER_EXIT", true),
    GROUP_MEMBER_ROLE_CHANGED("NTF_GROUP_MEMBER_ROLE_CHANGED", true),
    /**
     * These three commands describe the user leaving or losing the group, so they are dropped
     * rather than kept in a conversation that is being removed.
     */
    GROUP_SELF_EXIT("GROUP_SELF_EXIT", false),
    GROUP_KICKED("GROUP_KICKED", false),
    GROUP_JOIN_REQUESTED_NTF("NTF_GROUP_JOIN_REQUESTED", true),
    GROUP_JOIN_REFUSED("NTF_GROUP_JOIN_REFUSED", true),
    GROUP_JOIN_ACCEPTED("NTF_GROUP_JOIN_ACCEPTED", true),
    GROUP_INVITED("NTF_GROUP_INVITED", true),
    GROUP_INVITATION_ACCEPTED("NTF_GROUP_INVITATION_ACCEPTED", true),
    GROUP_INVITATION_REFUSED("NTF_GROUP_INVITATION_REFUSED", true),
    GROUP_DISMISSED("GROUP_DISMISSED", false),
    GROUP_INFO_CHANGED("NTF_GROUP_INFO_CHANGED", true),
    GROUP_ICON_CHANGED("GROUP_ICON_CHANGED", false),

    // official accounts
    PSP_SUBSCRIBE_VALUE("OA_SUBSCRIBE", false),
    PSP_UNSUBSCRIBE_VALUE("OA_UNSUBSCRIBE", false),
    PSP_COLLECT_VALUE("OA_COLLECT", false),
    PSP_UNCOLLECT_VALUE("OA_UNCOLLECT", false),
    PSP_CHANGE_INFO_VALUE("OA_CHANGE_INFO", false),
    PSP_CHANGE_MENU_VALUE("OA_CHANGE_MENU", false),
    PSP_CANCEL_VALUE("OA_CANCEL", false),

    /** A conversation's no-disturb setting changed on another device ("convid" tells which). */
    POL_ND_CHANGE("POL_ND_CHANGE", false);

    /**
     * The wire command. It is compared without regard to case, so two constants must never differ
     * only in case.
     */
    private final String cmd;
    /**
     * The keep flag that getValue returns.
     */
    private final boolean value;

    SystemNotify(String cmd, boolean value) {
        this.cmd = cmd;
        this.value = value;
    }

    /** Whether a system message of this kind stays in its conversation. */
    public boolean getValue() {
        return value;
    }

    /** The kind of the given "cmd" (case ignored, as PspNotifyProcessor compares it), or null. */
    public static SystemNotify getType(String cmd) {
        for (SystemNotify notify : values()) {
            // equalsIgnoreCase returns false for null, so a missing cmd gives null. As an example,
            // "ntf_group_invited" resolves to GROUP_INVITED.
            if (notify.cmd.equalsIgnoreCase(cmd)) {
                return notify;
            }
        }
        return null;
    }
}
