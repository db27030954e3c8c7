/*
 * Fills ServiceManager's injected field. It first lets the supertype injector set inherited
 * members, then sets mClientApi from its provider. Instances are built only through create, which
 * keeps the constructor private.
 */
package com.nd.ele.collection.service.impl;

import com.nd.ele.collection.service.protocol.ClientApi;

import javax.inject.Provider;

import dagger.MembersInjector;

/** Sets ServiceManager's injected members (what dagger-compiler 2.0.2 would generate). */
public final class ServiceManager_MembersInjector implements MembersInjector<ServiceManager> {

    private final MembersInjector<? super ServiceManager> mSupertypeInjector;
    private final Provider<ClientApi> mClientApiProvider;

    private ServiceManager_MembersInjector(MembersInjector<? super ServiceManager> supertypeInjector,
                                          Provider<ClientApi> clientApiProvider) {
        mSupertypeInjector = supertypeInjector;
        mClientApiProvider = clientApiProvider;
    }

    public static MembersInjector<ServiceManager> create(MembersInjector<? super ServiceManager> supertypeInjector,
                                                         Provider<ClientApi> clientApiProvider) {
        return new ServiceManager_MembersInjector(supertypeInjector, clientApiProvider);
    }

    @Override
    public void injectMembers(ServiceManager instance) {
        // A null target fails at once with a clear message instead of a later
        // NullPointerException.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Inherited members are set before this class's own field, so that order always holds.
        mSupertypeInjector.injectMembers(instance);
        // The provider is asked on every call. Whether this gives the same client each time
        // depends on how that provider caches.
        instance.mClientApi = mClientApiProvider.get();
    }
}
