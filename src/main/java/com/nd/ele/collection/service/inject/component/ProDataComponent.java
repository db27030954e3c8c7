/*
 * Declares the single entry point that fills a ServiceManager from DataClientModule's bindings.
 * Each @Singleton binding is built once per component instance.
 */
package com.nd.ele.collection.service.inject.component;

import com.nd.ele.collection.service.impl.ServiceManager;
import com.nd.ele.collection.service.inject.module.DataClientModule;

import javax.inject.Singleton;

import dagger.Component;

/** Gives the collection service its REST client. */
@Singleton
@Component(modules = DataClientModule.class)
public interface ProDataComponent {

    void inject(ServiceManager manager);
}
