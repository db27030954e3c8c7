/*
 * Labels how a received message arrived, so handlers can tell live traffic from offline or
 * completion replays.
 */
package nd.sdp.android.im.sdk.im.enumConst;

/**
 * How a received message reached the SDK: pushed while online, fetched from the offline inbox,
 * or replayed by message completion.
 */
public enum MessageOrigin {
    ONLINE,
    OFFLINE,
    COMPLETE
}
