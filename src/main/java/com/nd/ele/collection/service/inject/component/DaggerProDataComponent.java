/*
 * Builds the dependency graph that hands ServiceManager its ClientApi. The Builder supplies a
 * DataClientModule and creates a default one when none was given. initialize wraps each module
 * factory in a ScopedProvider, so each binding is made once per component and then reused. The
 * ClientApi factory draws on the six other providers, and inject passes a ServiceManager to a
 * members injector fed by that ClientApi provider.
 */
package com.nd.ele.collection.service.inject.component;

import com.nd.ele.collection.service.impl.ServiceManager;
import com.nd.ele.collection.service.impl.ServiceManager_MembersInjector;
import com.nd.ele.collection.service.inject.module.DataClientModule;
import com.nd.ele.collection.service.inject.module.DataClientModule_ProvideClientApiFactory;
import com.nd.ele.collection.service.inject.module.DataClientModule_ProvideClientFactory;
import com.nd.ele.collection.service.inject.module.DataClientModule_ProvideConfigFactory;
import com.nd.ele.collection.service.inject.module.DataClientModule_ProvideConverterFactory;
import com.nd.ele.collection.service.inject.module.DataClientModule_ProvideErrorHandlerFactory;
import com.nd.ele.collection.service.inject.module.DataClientModule_ProvideRequestInterceptorFactory;
import com.nd.ele.collection.service.inject.module.DataClientModule_ProviderLogFactory;
import com.nd.ele.collection.service.protocol.ClientApi;
import com.nd.ele.collection.service.protocol.IClientConfig;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.converter.Converter;

public final class DaggerProDataComponent implements ProDataComponent {
  private Provider<IClientConfig> provideConfigProvider;

  private Provider<RestAdapter.Log> providerLogProvider;

  private Provider<Converter> provideConverterProvider;

  private Provider<RequestInterceptor> provideRequestInterceptorProvider;

  private Provider<ErrorHandler> provideErrorHandlerProvider;

  private Provider<Client> provideClientProvider;

  private Provider<ClientApi> provideClientApiProvider;

  private MembersInjector<ServiceManager> serviceManagerMembersInjector;

  private DaggerProDataComponent(Builder builder) {
    // The assert runs only with assertions enabled; build always passes its own Builder.
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Sets no module, so build falls back to a default DataClientModule.
   */
  public static ProDataComponent create() {
    return builder().build();
  }

  private void initialize(final Builder builder) {

    // ScopedProvider calls the wrapped factory on the first get and returns that same instance
    // afterwards, so the config is built once per component.
    this.provideConfigProvider = ScopedProvider.create(DataClientModule_ProvideConfigFactory.create(builder.dataClientModule));

    this.providerLogProvider = ScopedProvider.create(DataClientModule_ProviderLogFactory.create(builder.dataClientModule));

    this.provideConverterProvider = ScopedProvider.create(DataClientModule_ProvideConverterFactory.create(builder.dataClientModule));

    this.provideRequestInterceptorProvider = ScopedProvider.create(DataClientModule_ProvideRequestInterceptorFactory.create(builder.dataClientModule));

    this.provideErrorHandlerProvider = ScopedProvider.create(DataClientModule_ProvideErrorHandlerFactory.create(builder.dataClientModule));

    this.provideClientProvider = ScopedProvider.create(DataClientModule_ProvideClientFactory.create(builder.dataClientModule));

    // Assigned after the six providers it takes, because their fields are read at this point and
    // would still be null if assigned later.
    this.provideClientApiProvider =
        ScopedProvider.create(
            DataClientModule_ProvideClientApiFactory.create(
                builder.dataClientModule,
                provideConfigProvider,
                providerLogProvider,
                provideConverterProvider,
                provideRequestInterceptorProvider,
                provideErrorHandlerProvider,
                provideClientProvider));

    // The first argument is the supertype injector, a no-op here; only the ClientApi from
    // provideClientApiProvider is injected.
    this.serviceManagerMembersInjector =
        ServiceManager_MembersInjector.create(
            MembersInjectors.noOp(), provideClientApiProvider);
  }

  @Override
  public void inject(ServiceManager manager) {
    // Every ServiceManager injected by this component receives the same scoped ClientApi.
    serviceManagerMembersInjector.injectMembers(manager);
  }

  public static final class Builder {
    private DataClientModule dataClientModule;

    private Builder() {}

    public ProDataComponent build() {
      // A module passed to dataClientModule wins; otherwise a new default one is made here.
      if (dataClientModule == null) {
        this.dataClientModule = new DataClientModule();
      }
      return new DaggerProDataComponent(this);
    }

    public Builder dataClientModule(DataClientModule dataClientModule) {
      // Null is rejected at once; to get the default module, skip this call instead.
      if (dataClientModule == null) {
        throw new NullPointerException("dataClientModule");
      }
      this.dataClientModule = dataClientModule;
      return this;
    }
  }
}
