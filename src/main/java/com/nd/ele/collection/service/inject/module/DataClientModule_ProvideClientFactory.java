/*
 * Wraps provideClient as a Factory. get calls the module each time and throws if the result is
 * null, so a null Client is never handed out.
 */
package com.nd.ele.collection.service.inject.module;

import retrofit.client.Client;

import dagger.internal.Factory;

/** DataClientModule.provideClient as a dagger factory (what dagger-compiler 2.0.2 would generate). */
public final class DataClientModule_ProvideClientFactory implements Factory<Client> {

    private final DataClientModule mModule;

    public DataClientModule_ProvideClientFactory(DataClientModule module) {
        mModule = module;
    }

    @Override
    public Client get() {
        Client provided = mModule.provideClient();
        // The shown provideClient always returns a new UrlConnectionClient, so this branch cannot
        // be reached with this module.
        if (provided == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return provided;
    }

    public static Factory<Client> create(DataClientModule module) {
        return new DataClientModule_ProvideClientFactory(module);
    }
}
