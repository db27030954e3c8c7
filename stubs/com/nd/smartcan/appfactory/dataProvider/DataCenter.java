// Stand-in for the app-factory host's data center: the key-value data providers of the components, by name.
package com.nd.smartcan.appfactory.dataProvider;

import com.nd.smartcan.appfactory.dataProvider.outInterface.IKvDataProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataCenter {

    private final Map<String, KvDataProviderBase> mKvProviders = new ConcurrentHashMap<>();

    /** A component offers its provider under the provider's name. */
    public void addKvProvider(KvDataProviderBase provider) {
        mKvProviders.put(provider.getProviderName(), provider);
    }

    /** The provider of this name, or null when no component offers it. */
    public IKvDataProvider getKvProvider(String providerName) {
        return providerName == null ? null : mKvProviders.get(providerName);
    }
}
