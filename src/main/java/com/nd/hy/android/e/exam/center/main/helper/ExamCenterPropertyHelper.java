/*
 * Reads the exam center's base URL from the host configuration, preferring a key specific to the
 * environment.
 */
package com.nd.hy.android.e.exam.center.main.helper;

import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.Config.Bean.IConfigBean;
import com.nd.smartcan.appfactory.keying.ProtocolConstant;

/**
 * Function :测验中心服务地址（按环境，取自宿主给测验中心组件的配置 &lt;ENV&gt;.base_url，否则 base_url）
 */
public final class ExamCenterPropertyHelper {

    private ExamCenterPropertyHelper() {
    }

    public static String getBaseUrl(ProtocolConstant.ENV_TYPE environment) {
        IConfigBean config = AppFactory.instance().getConfigManager()
                .getServiceBean("com.nd.hy.android.e.exam.center.main.exam");
        String url = config.getProperty("base_url", null);
        // For an environment named E, "E.base_url" is tried first and falls back to "base_url".
        // With a null environment only "base_url" is read. When both are missing the result is
        // null.
        return environment == null ? url : config.getProperty(environment.name() + ".base_url", url);
    }
}
