/*
 * Wraps provideConverter as a Factory. Unless a caching provider sits in front, every get yields a
 * new GsonConverter over a new Gson.
 */
package com.nd.ele.collection.service.inject.module;

import retrofit.converter.Converter;

import dagger.internal.Factory;

/** DataClientModule.provideConverter as a dagger factory (what dagger-compiler 2.0.2 would generate). */
public final class DataClientModule_ProvideConverterFactory implements Factory<Converter> {

    private final DataClientModule mModule;

    public DataClientModule_ProvideConverterFactory(DataClientModule module) {
        mModule = module;
    }

    @Override
    public Converter get() {
        Converter provided = mModule.provideConverter();
        // A null converter fails here, at injection, instead of when retrofit first parses a
        // response.
        if (provided == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return provided;
    }

    public static Factory<Converter> create(DataClientModule module) {
        return new DataClientModule_ProvideConverterFactory(module);
    }
}
