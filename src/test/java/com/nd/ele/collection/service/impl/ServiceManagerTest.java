/*
 * Checks how ServiceManager gets its client API. A manager made with new already holds a client
 * backed by a dynamic proxy. Two managers injected by one component from
 * DaggerProDataComponent.create() receive the very same client object, so that component holds the
 * binding once.
 */
package com.nd.ele.collection.service.impl;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nd.ele.collection.service.inject.component.DaggerProDataComponent;
import com.nd.ele.collection.service.inject.component.ProDataComponent;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The collection DI component hands ServiceManager its retrofit client. */
@RunWith(RobolectricTestRunner.class)
public class ServiceManagerTest {

    @Test
    public void componentInjectsOneScopedRetrofitClient() {
        ServiceManager manager = new ServiceManager();
        assertNotNull(manager.mClientApi);
        assertTrue(Proxy.isProxyClass(manager.mClientApi.getClass()));

        ProDataComponent component = DaggerProDataComponent.create();
        ServiceManager first = new ServiceManager();
        ServiceManager second = new ServiceManager();
        component.inject(first);
        component.inject(second);
        // assertSame rather than assertEquals, because both injections must share one instance.
        assertSame(first.mClientApi, second.mClientApi);
    }
}
