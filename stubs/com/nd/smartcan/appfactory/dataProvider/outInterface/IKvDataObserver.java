// Stand-in for the app-factory host's IKvDataObserver: told when a value of a key-value data provider changes.
package com.nd.smartcan.appfactory.dataProvider.outInterface;

import com.nd.smartcan.appfactory.dataProvider.KvDataProviderBase;

public interface IKvDataObserver {

    void onChange(KvDataProviderBase provider, String key, String value);
}
