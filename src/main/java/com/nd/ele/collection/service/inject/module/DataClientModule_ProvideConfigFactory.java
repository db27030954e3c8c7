/*
 * Wraps provideConfig as a Factory. Each get returns a new IClientConfig from the module, and a
 * null result is rejected. The config it returns reads base_url only when asked.
 */
package com.nd.ele.collection.service.inject.module;

import com.nd.ele.collection.service.protocol.IClientConfig;

import dagger.internal.Factory;

/** DataClientModule.provideConfig as a dagger factory (what dagger-compiler 2.0.2 would generate). */
public final class DataClientModule_ProvideConfigFactory implements Factory<IClientConfig> {

    private final DataClientModule mModule;

    public DataClientModule_ProvideConfigFactory(DataClientModule module) {
        mModule = module;
    }

    @Override
    public IClientConfig get() {
        IClientConfig provided = mModule.provideConfig();
        // A null config is stopped here, at injection, instead of when the adapter later reads its
        // endpoint.
        if (provided == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return provided;
    }

    public static Factory<IClientConfig> create(DataClientModule module) {
        return new DataClientModule_ProvideConfigFactory(module);
    }
}
