/*
 * Holds the exam center data layer's base URL in one static instance shared by the process. Build
 * it with Builder, publish it with setInstance and read it with getInstance.
 */
package com.nd.hy.android.e.exam.center.data.config;

/**
 * Function :测验中心数据层配置（服务地址）
 */
public class ExamCenterDataConfig {

    /**
     * volatile so a config set on one thread is seen by readers on others. getInstance returns
     * null until setInstance has run.
     */
    private static volatile ExamCenterDataConfig sInstance;

    private final String mBaseUrl;

    private ExamCenterDataConfig(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    public static void setInstance(ExamCenterDataConfig config) {
        sInstance = config;
    }

    public static ExamCenterDataConfig getInstance() {
        return sInstance;
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public static class Builder {
        private String mBaseUrl;

        public Builder setBaseUrl(String baseUrl) {
            mBaseUrl = baseUrl;
            return this;
        }

        /**
         * mBaseUrl is not checked, so a builder without setBaseUrl yields a null URL.
         */
        public ExamCenterDataConfig build() {
            return new ExamCenterDataConfig(mBaseUrl);
        }
    }
}
