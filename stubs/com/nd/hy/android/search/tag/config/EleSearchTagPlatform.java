// Stands in for the hy search-tag library's EleSearchTagPlatform: its platform configuration (the environment).
package com.nd.hy.android.search.tag.config;

import com.nd.smartcan.appfactory.keying.ProtocolConstant;

public class EleSearchTagPlatform {

    private final ProtocolConstant.ENV_TYPE mEnvironment;

    private EleSearchTagPlatform(ProtocolConstant.ENV_TYPE environment) {
        mEnvironment = environment;
    }

    public static class Builder {
        private ProtocolConstant.ENV_TYPE mEnvironment;

        public Builder setEnvironment(ProtocolConstant.ENV_TYPE environment) {
            mEnvironment = environment;
            return this;
        }

        public EleSearchTagPlatform build() {
            return new EleSearchTagPlatform(mEnvironment);
        }
    }
}
