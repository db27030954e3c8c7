// Stand-in for the app-factory host's IConfigManager: the components' configuration and the environment.
package com.nd.smartcan.appfactory.Config;

import com.nd.smartcan.appfactory.Config.Bean.IConfigBean;
import com.nd.smartcan.appfactory.keying.ProtocolConstant;

public interface IConfigManager {

    /** The configuration of the component with this id. */
    IConfigBean getServiceBean(String componentId);

    ProtocolConstant.ENV_TYPE getEnvironment();
}
