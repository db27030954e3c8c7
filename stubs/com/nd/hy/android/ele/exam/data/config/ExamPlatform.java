// Stands in for the hy measure (exam) library's ExamPlatform: its platform configuration (the environment).
package com.nd.hy.android.ele.exam.data.config;

import com.nd.smartcan.appfactory.keying.ProtocolConstant;

public class ExamPlatform {

    private final ProtocolConstant.ENV_TYPE mEnvironment;

    private ExamPlatform(ProtocolConstant.ENV_TYPE environment) {
        mEnvironment = environment;
    }

    public static class Builder {
        private ProtocolConstant.ENV_TYPE mEnvironment;

        public Builder setEnvironment(ProtocolConstant.ENV_TYPE environment) {
            mEnvironment = environment;
            return this;
        }

        public ExamPlatform build() {
            return new ExamPlatform(mEnvironment);
        }
    }
}
