/*
 * A singleton holding the config bean and the server address. setConfigBean sets the plain
 * "server" property, and a later setServer replaces it with the key "server." plus the environment
 * constant's name.
 */
package com.nd.android.sdp.netdisk.sdk;

import com.nd.smartcan.appfactory.Config.Bean.IConfigBean;
import com.nd.smartcan.appfactory.keying.ProtocolConstant;

/**
 * Where the netdisk server is: the component's configuration (property "server"), else its property
 * "server.&lt;ENV&gt;" for the environment.
 */
public enum NetDiskConfig {
    INSTANCE;

    /**
     * volatile, so a value set on one thread is seen by readers on others.
     */
    private volatile IConfigBean mConfigBean;
    private volatile String mServer;

    public void setConfigBean(IConfigBean configBean) {
        mConfigBean = configBean;
        mServer = configBean.getProperty("server", null);
    }

    public void setServer(ProtocolConstant.ENV_TYPE env) {
        // If no config bean was set first, the server becomes null.
        mServer = mConfigBean == null ? null : mConfigBean.getProperty("server." + env.name(), null);
    }

    public String getServer() {
        return mServer;
    }
}
