/*
 * Converts the per-group message setting to and from its stored integer. Note that the values
 * start at 0, unlike the other group enums. The lookup gives null for any integer outside 0 to 2,
 * so a corrupt or newer stored value does not map to a default.
 */
package nd.sdp.android.im.sdk.group.enumConst;

/**
 * How the user takes a group's messages (the server's "cfg_mobile", the groups table's
 * "_messageConfig"): received with a notice, received silently, or not received.
 */
public enum GroupMessageConfig {
    GroupMessageConfigReceiveAndNotify(0),
    GroupMessageConfigReceiveNoNotify(1),
    GroupMessageConfigNotReceive(2);

    private final int value;

    GroupMessageConfig(int value) {
        this.value = value;
    }

    public int getIntValue() {
        return value;
    }

    /** The setting of the value, or null if no setting has it. */
    public static GroupMessageConfig getGroupMessageConfigByValue(int value) {
        // Example: a stored 1 returns GroupMessageConfigReceiveNoNotify, and a stored 3 returns
        // null.
        for (GroupMessageConfig config : values()) {
            if (config.value == value) {
                return config;
            }
        }
        return null;
    }
}
