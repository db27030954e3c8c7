/*
 * Each new instance builds a fresh component in its constructor and has it fill mClientApi.
 */
package com.nd.ele.collection.service.impl;

import com.nd.ele.collection.service.inject.component.DaggerProDataComponent;
import com.nd.ele.collection.service.protocol.ClientApi;

import javax.inject.Inject;

/** The collection service: holds the REST client that its component injects. */
public class ServiceManager {

    @Inject
    ClientApi mClientApi;

    public ServiceManager() {
        // Because each instance gets its own component, singleton bindings are shared only within
        // one ServiceManager.
        DaggerProDataComponent.create().inject(this);
    }
}
