/*
 * Wraps provideErrorHandler as a Factory. get returns retrofit's shared ErrorHandler.DEFAULT every
 * time, because the module creates nothing new.
 */
package com.nd.ele.collection.service.inject.module;

import retrofit.ErrorHandler;

import dagger.internal.Factory;

/** DataClientModule.provideErrorHandler as a dagger factory (what dagger-compiler 2.0.2 would generate). */
public final class DataClientModule_ProvideErrorHandlerFactory implements Factory<ErrorHandler> {

    private final DataClientModule mModule;

    public DataClientModule_ProvideErrorHandlerFactory(DataClientModule module) {
        mModule = module;
    }

    @Override
    public ErrorHandler get() {
        ErrorHandler provided = mModule.provideErrorHandler();
        // DEFAULT is a constant, so with this module the check only enforces the non-null contract
        // that every provide method shares.
        if (provided == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return provided;
    }

    public static Factory<ErrorHandler> create(DataClientModule module) {
        return new DataClientModule_ProvideErrorHandlerFactory(module);
    }
}
