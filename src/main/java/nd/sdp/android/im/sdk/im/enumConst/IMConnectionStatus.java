/*
 * Reduces the transport layer's connection state to the SDK's three connection states. RECEIVING
 * is never produced here and must be set by whoever runs message completion.
 */
package nd.sdp.android.im.sdk.im.enumConst;

import com.nd.sdp.im.transportlayer.enumConst.IMConnectionLayerStatus;

/**
 * State of the IM connection as the SDK tells it: the transport's state, plus RECEIVING while
 * message completion fetches what was missed after connecting.
 */
public enum IMConnectionStatus {
    DISCONNECT,
    CONNECTING,
    CONNECT,
    RECEIVING;

    /** The SDK state of a transport state: a null state counts as disconnected. */
    public static IMConnectionStatus translateStatus(IMConnectionLayerStatus status) {
        if (status == IMConnectionLayerStatus.Connected) {
            return CONNECT;
        }
        // The null check comes after the Connected comparison. That is safe because == against an
        // enum constant never dereferences null.
        if (status == null || status == IMConnectionLayerStatus.Disconnected) {
            return DISCONNECT;
        }
        // Any transport state other than Connected or Disconnected reports as CONNECTING,
        // including any states the transport adds later.
        return CONNECTING;
    }
}
