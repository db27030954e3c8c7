package com.nd.hy.android.e.exam.center.main.helper;

import com.nd.smartcan.appfactory.keying.ProtocolConstant;

import standin.Settings;

/**
 * Function :测验中心服务地址（按环境，取自设置 examcenter.&lt;ENV&gt;.base_url，否则 examcenter.base_url）
 */
public final class ExamCenterPropertyHelper {

    private ExamCenterPropertyHelper() {
    }

    public static String getBaseUrl(ProtocolConstant.ENV_TYPE environment) {
        String url = Settings.get("examcenter.base_url");
        return environment == null ? url : Settings.get("examcenter." + environment.name() + ".base_url", url);
    }
}
