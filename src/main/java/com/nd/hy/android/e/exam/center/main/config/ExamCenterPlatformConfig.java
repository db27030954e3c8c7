/*
 * Immutable platform settings for the exam center, holding only the environment type. It is built
 * through Builder and passed to ExamCenterPlatform.onInit.
 */
package com.nd.hy.android.e.exam.center.main.config;

import com.nd.smartcan.appfactory.keying.ProtocolConstant;

/**
 * Function :测验中心平台配置
 */
public class ExamCenterPlatformConfig {

    private final ProtocolConstant.ENV_TYPE mEnvironment;

    private ExamCenterPlatformConfig(ProtocolConstant.ENV_TYPE environment) {
        mEnvironment = environment;
    }

    public ProtocolConstant.ENV_TYPE getEnvironment() {
        return mEnvironment;
    }

    public static class Builder {
        private ProtocolConstant.ENV_TYPE mEnvironment;

        public Builder setEnvironment(ProtocolConstant.ENV_TYPE environment) {
            mEnvironment = environment;
            return this;
        }

        public ExamCenterPlatformConfig build() {
            // An environment that is never set stays null. ExamCenterPropertyHelper.getBaseUrl
            // treats null as a reason to read only the plain base_url.
            return new ExamCenterPlatformConfig(mEnvironment);
        }
    }
}
