/*
 * Turns DataClientModule.provideClientApi into a Factory. Each get pulls the six inputs from their
 * providers, calls the module method and rejects a null result. The factory caches nothing itself,
 * so any build-once behaviour comes from whatever wraps it. create and the public constructor
 * produce the same object.
 */
package com.nd.ele.collection.service.inject.module;

import com.nd.ele.collection.service.protocol.ClientApi;
import com.nd.ele.collection.service.protocol.IClientConfig;

import javax.inject.Provider;

import dagger.internal.Factory;
import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.converter.Converter;

/** DataClientModule.provideClientApi as a dagger factory (what dagger-compiler 2.0.2 would generate). */
public final class DataClientModule_ProvideClientApiFactory implements Factory<ClientApi> {

    /**
     * The module whose provideClientApi is called. The six provider fields supply its arguments.
     */
    private final DataClientModule mModule;
    private final Provider<IClientConfig> mConfig;
    private final Provider<RestAdapter.Log> mLog;
    private final Provider<Converter> mConverter;
    private final Provider<RequestInterceptor> mInterceptor;
    private final Provider<ErrorHandler> mErrorHandler;
    private final Provider<Client> mClient;

    public DataClientModule_ProvideClientApiFactory(DataClientModule module, Provider<IClientConfig> config,
                                                    Provider<RestAdapter.Log> log, Provider<Converter> converter,
                                                    Provider<RequestInterceptor> interceptor,
                                                    Provider<ErrorHandler> errorHandler, Provider<Client> client) {
        mModule = module;
        mConfig = config;
        mLog = log;
        mConverter = converter;
        mInterceptor = interceptor;
        mErrorHandler = errorHandler;
        mClient = client;
    }

    @Override
    public ClientApi get() {
        // The arguments are fetched on every get, in the order config, log, converter,
        // interceptor, error handler, client. Each provider may build a new value if it does not
        // cache.
        ClientApi provided = mModule.provideClientApi(mConfig.get(), mLog.get(), mConverter.get(), mInterceptor.get(),
                mErrorHandler.get(), mClient.get());
        // provideClientApi is not marked nullable, so a null return becomes an immediate
        // NullPointerException here instead of a null injected field.
        if (provided == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return provided;
    }

    public static Factory<ClientApi> create(DataClientModule module, Provider<IClientConfig> config,
                                            Provider<RestAdapter.Log> log, Provider<Converter> converter,
                                            Provider<RequestInterceptor> interceptor,
                                            Provider<ErrorHandler> errorHandler, Provider<Client> client) {
        // Does the same as the constructor, with no checks on the arguments.
        return new DataClientModule_ProvideClientApiFactory(module, config, log, converter, interceptor, errorHandler,
                client);
    }
}
