/*
 * Wraps provideRequestInterceptor as a Factory. Each get returns a new interceptor that adds the
 * JSON Accept header, and a null result throws instead of being passed on.
 */
package com.nd.ele.collection.service.inject.module;

import retrofit.RequestInterceptor;

import dagger.internal.Factory;

/** DataClientModule.provideRequestInterceptor as a dagger factory (what dagger-compiler 2.0.2 would generate). */
public final class DataClientModule_ProvideRequestInterceptorFactory implements Factory<RequestInterceptor> {

    private final DataClientModule mModule;

    public DataClientModule_ProvideRequestInterceptorFactory(DataClientModule module) {
        mModule = module;
    }

    @Override
    public RequestInterceptor get() {
        RequestInterceptor provided = mModule.provideRequestInterceptor();
        // A null interceptor is rejected here, so the adapter builder never receives one.
        if (provided == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return provided;
    }

    public static Factory<RequestInterceptor> create(DataClientModule module) {
        return new DataClientModule_ProvideRequestInterceptorFactory(module);
    }
}
