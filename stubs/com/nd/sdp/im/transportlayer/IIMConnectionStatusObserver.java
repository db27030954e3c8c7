// Stand-in for the IM transport library of the maker (com.nd.sdp.im.transportlayer): an observer
// of the transport's connection state.
package com.nd.sdp.im.transportlayer;

import com.nd.sdp.im.transportlayer.enumConst.IMConnectionLayerStatus;

public interface IIMConnectionStatusObserver {
    void onConnectionStatusChanged(IMConnectionLayerStatus status);
}
