// Stand-in for the app-factory host's KvDataProviderBase: a named key-value store that a component offers to the
// others through the data center (AppFactory.getDataCenter()); setting a value tells the key's observers.
package com.nd.smartcan.appfactory.dataProvider;

import com.nd.smartcan.appfactory.dataProvider.outInterface.IKvDataObserver;
import com.nd.smartcan.appfactory.dataProvider.outInterface.IKvDataProvider;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class KvDataProviderBase implements IKvDataProvider {

    private final String mProviderName;
    private final Map<String, String> mValues = new ConcurrentHashMap<>();
    private final Map<String, List<IKvDataObserver>> mObservers = new ConcurrentHashMap<>();

    public KvDataProviderBase(String providerName) {
        mProviderName = providerName;
    }

    public String getProviderName() {
        return mProviderName;
    }

    public String getString(String key) {
        return mValues.get(key);
    }

    @Override
    public Integer getInt(String key) {
        String value = mValues.get(key);
        if (value == null) {
            return null;
        }
        try {
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Sets (or, with null, removes) the key's value and tells the key's observers. */
    public void setValue(String key, String value) {
        if (value == null) {
            mValues.remove(key);
        } else {
            mValues.put(key, value);
        }
        List<IKvDataObserver> observers = mObservers.get(key);
        if (observers != null) {
            for (IKvDataObserver observer : observers) {
                observer.onChange(this, key, value);
            }
        }
    }

    @Override
    public void addObserver(String key, IKvDataObserver observer) {
        List<IKvDataObserver> observers = mObservers.get(key);
        if (observers == null) {
            observers = new CopyOnWriteArrayList<>();
            mObservers.put(key, observers);
        }
        observers.add(observer);
    }

    @Override
    public void removeObserver(String key, IKvDataObserver observer) {
        List<IKvDataObserver> observers = mObservers.get(key);
        if (observers != null) {
            observers.remove(observer);
        }
    }
}
