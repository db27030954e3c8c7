// Stands in for the hy e-learning frame's ElearningConfigs: the server environment that the e-learning modules
// run against, set once the component has started.
package com.nd.hy.android.frame;

import com.nd.smartcan.appfactory.keying.ProtocolConstant;

public final class ElearningConfigs {

    private static volatile ProtocolConstant.ENV_TYPE sEnvironment;

    private ElearningConfigs() {
    }

    public static void init(ProtocolConstant.ENV_TYPE environment) {
        sEnvironment = environment;
    }
}
