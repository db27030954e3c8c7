/*
 * Supplies each part of a retrofit RestAdapter: the config, a log, a Gson converter, a JSON Accept
 * header, the default error handler and a URLConnection client. provideClientApi then assembles
 * them into the ClientApi implementation. Every binding is @Singleton, so within one component
 * each part, and the client built from them, is made only once.
 */
package com.nd.ele.collection.service.inject.module;

import android.util.Log;

import com.nd.ele.collection.service.protocol.ClientApi;
import com.nd.ele.collection.service.protocol.IClientConfig;
import com.nd.smartcan.appfactory.AppFactory;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.client.UrlConnectionClient;
import retrofit.converter.Converter;
import retrofit.converter.GsonConverter;

import com.google.gson.Gson;

/** The parts of the collection service's retrofit client (its address: the host's configuration, base_url). */
@Module
public class DataClientModule {

    @Provides
    @Singleton
    public IClientConfig provideConfig() {
        return new IClientConfig() {
            @Override
            public String getBaseUrl() {
                // The address is looked up when getBaseUrl is called, not when the config is made.
                // A missing property gives null, the default passed here.
                return AppFactory.instance().getConfigManager().getServiceBean("com.nd.ele.collection")
                        .getProperty("base_url", null);
            }
        };
    }

    @Provides
    @Singleton
    public RestAdapter.Log providerLog() {
        return new RestAdapter.Log() {
            @Override
            public void log(String message) {
                // Retrofit's log lines go to logcat at debug level under the tag
                // "CollectionClient".
                Log.d("CollectionClient", message);
            }
        };
    }

    @Provides
    @Singleton
    public Converter provideConverter() {
        return new GsonConverter(new Gson());
    }

    @Provides
    @Singleton
    public RequestInterceptor provideRequestInterceptor() {
        return new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                // Every request asks for JSON, which matches the Gson converter used to read
                // responses.
                request.addHeader("Accept", "application/json");
            }
        };
    }

    @Provides
    @Singleton
    public ErrorHandler provideErrorHandler() {
        // The default handler is used as is; no custom error mapping is added.
        return ErrorHandler.DEFAULT;
    }

    @Provides
    @Singleton
    public Client provideClient() {
        return new UrlConnectionClient();
    }

    @Provides
    @Singleton
    public ClientApi provideClientApi(IClientConfig config, RestAdapter.Log log, Converter converter,
                                      RequestInterceptor interceptor, ErrorHandler errorHandler, Client client) {
        // getBaseUrl is read once, here. Since ClientApi is a singleton, a later change to
        // base_url does not reach a client that has already been built in the same component.
        return new RestAdapter.Builder()
                .setEndpoint(config.getBaseUrl())
                .setLog(log)
                .setConverter(converter)
                .setRequestInterceptor(interceptor)
                .setErrorHandler(errorHandler)
                .setClient(client)
                .build()
                .create(ClientApi.class);
    }
}
