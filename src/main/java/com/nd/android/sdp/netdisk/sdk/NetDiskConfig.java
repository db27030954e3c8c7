package com.nd.android.sdp.netdisk.sdk;

import com.nd.smartcan.appfactory.Config.Bean.IConfigBean;
import com.nd.smartcan.appfactory.keying.ProtocolConstant;

import standin.Settings;

/**
 * Where the netdisk server is: the component's configuration (property "server"), else the address of the
 * environment (setting netdisk.server.&lt;ENV&gt;, else netdisk.server).
 */
public enum NetDiskConfig {
    INSTANCE;

    private volatile String mServer;

    public void setConfigBean(IConfigBean configBean) {
        mServer = configBean.getProperty("server", null);
    }

    public void setServer(ProtocolConstant.ENV_TYPE env) {
        mServer = Settings.get("netdisk.server." + env.name(), Settings.get("netdisk.server"));
    }

    public String getServer() {
        return mServer;
    }
}
