// Stand-in for the IM transport library of the maker (com.nd.sdp.im.transportlayer): the
// transport's connection to the IM server, as its hosting service drives it.
package com.nd.sdp.im.transportlayer;

import com.nd.sdp.im.transportlayer.enumConst.IMConnectionLayerStatus;

public interface ITransportLayerManager {
    boolean isConnected();

    IMConnectionLayerStatus getConnectionStatus();

    /** Drops the connection to the IM server. */
    void stopIM();

    void addIMConnectionStatusObserver(IIMConnectionStatusObserver observer);

    void removeIMConnectionStatusObserver(IIMConnectionStatusObserver observer);
}
