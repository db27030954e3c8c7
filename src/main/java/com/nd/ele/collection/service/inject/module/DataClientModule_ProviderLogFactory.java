/*
 * Wraps the module's providerLog method as a Factory. Each get yields a logger that writes debug
 * lines under "CollectionClient".
 */
package com.nd.ele.collection.service.inject.module;

import retrofit.RestAdapter;

import dagger.internal.Factory;

/** DataClientModule.providerLog as a dagger factory (what dagger-compiler 2.0.2 would generate). */
public final class DataClientModule_ProviderLogFactory implements Factory<RestAdapter.Log> {

    private final DataClientModule mModule;

    public DataClientModule_ProviderLogFactory(DataClientModule module) {
        mModule = module;
    }

    @Override
    public RestAdapter.Log get() {
        RestAdapter.Log provided = mModule.providerLog();
        // A null logger fails here, at injection, instead of when retrofit first logs.
        if (provided == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return provided;
    }

    public static Factory<RestAdapter.Log> create(DataClientModule module) {
        return new DataClientModule_ProviderLogFactory(module);
    }
}
