// Stand-in for the IM transport library of the maker (com.nd.sdp.im.transportlayer): the kind of
// network the device is on (its description goes to the server at login, "NETWORK_TYPE").
package com.nd.sdp.im.transportlayer.enumConst;

public enum IMNetwokType {
    WIFI("wifi"),
    MOBILE("mobile"),
    UNKNOWN("unknown");

    private final String desc;

    IMNetwokType(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
