/*
 * Converts the user's invitation setting to and from the server's integer. getIntValue gives the
 * value to send, and getGroupPrivacyByValue reads it back, giving null when the integer is outside
 * 1 to 3.
 */
package nd.sdp.android.im.sdk.group.enumConst;

/**
 * What happens when someone invites the user into a group (the user's "invite_cfg"): joined at
 * once, joined after the user confirms, or refused.
 */
public enum GroupPrivacy {
    GroupPrivacyAcceptAll(1),
    GroupPrivacyNeedConfirm(2),
    GroupPrivacyRejectAll(3);

    private final int value;

    GroupPrivacy(int value) {
        this.value = value;
    }

    public int getIntValue() {
        return value;
    }

    /** The setting of the value, or null if no setting has it. */
    public static GroupPrivacy getGroupPrivacyByValue(int value) {
        // Linear scan. For example, 3 gives GroupPrivacyRejectAll and 0 gives null.
        for (GroupPrivacy privacy : values()) {
            if (privacy.value == value) {
                return privacy;
            }
        }
        return null;
    }
}
