// Stand-in for the app-factory host's ProtocolConstant: the server environment the app runs against
// (the host reads it from the setting "environment").
package com.nd.smartcan.appfactory.keying;

public final class ProtocolConstant {

    private ProtocolConstant() {
    }

    public enum ENV_TYPE {
        DEV, TEST, PRE_RELEASE, RELEASE
    }
}
