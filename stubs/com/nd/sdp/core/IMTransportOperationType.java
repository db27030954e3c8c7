// Stand-in for the IM transport library of the maker (com.nd.sdp.core): the operation a message
// carrier (BaseSdpMessage) asks of the transport.
package com.nd.sdp.core;

public enum IMTransportOperationType {
    SendNormalMessage(1),
    SendAckMessage(2),
    SendBurnMessage(3),
    SendMarkReadConvMessage(4),
    SendRecallMessage(5);

    private final int value;

    IMTransportOperationType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
