/*
 * Lists the control message kinds, each with a fixed flag. The flag decides whether a message of
 * that kind is stored and shown like a chat message, which is true only for SHAKING and
 * REFRESH_UI; the other kinds are only acted on.
 */
package nd.sdp.android.im.sdk.im.enumConst;

/**
 * Kind of a control message (its JSON "cmd": TYPING, SHAKE_WINDOW, RECALL_MESSAGE,
 * BURN_AFTER_READ), plus REFRESH_UI, which the SDK makes itself to have the screens refresh.
 */
public enum ControlType {
    TYPING(false),
    /** Shaking the peer's window: stored and shown like a message. */
    SHAKING(true),
    RECALL_MESSAGE(false),
    BURN(false),
    /** Reaches the observers of received messages only because it counts as shown. */
    REFRESH_UI(true);

    /**
     * Fixed for each constant and never changed. Flipping it for a constant changes whether that
     * kind reaches the conversation view and its observers.
     */
    private final boolean needShowInConversationList;

    ControlType(boolean needShowInConversationList) {
        this.needShowInConversationList = needShowInConversationList;
    }

    /** Whether a message of this kind is shown in the conversation and its observers hear of it. */
    public boolean isNeedShowInConversationList() {
        return needShowInConversationList;
    }
}
