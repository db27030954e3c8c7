// Stand-in for the IM transport library of the maker (com.nd.sdp.im.transportlayer): the state of
// the transport's connection to the IM server, sent as an int ("STATUS" of 20020, the binder's
// getConnectionStatus, the "status" extra of the broadcast named by getBroadcastName()).
package com.nd.sdp.im.transportlayer.enumConst;

public enum IMConnectionLayerStatus {
    Disconnected(0, "disconnected"),
    Connecting(1, "connecting"),
    Connected(2, "connected");

    private final int value;
    private final String desc;

    IMConnectionLayerStatus(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    /** The status of this value, or null if no status has it. */
    public static IMConnectionLayerStatus getType(int value) {
        for (IMConnectionLayerStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return null;
    }

    /** The action of the broadcast by which the transport announces a change of the status. */
    public static String getBroadcastName() {
        return "com.nd.sdp.im.transportlayer.CONNECTION_STATUS_CHANGED";
    }
}
