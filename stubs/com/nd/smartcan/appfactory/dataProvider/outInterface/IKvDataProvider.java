// Stand-in for the app-factory host's IKvDataProvider: key-value data that one component offers to the others.
package com.nd.smartcan.appfactory.dataProvider.outInterface;

public interface IKvDataProvider {

    /** The value of the key as a number, or null when it has none. */
    Integer getInt(String key);

    /** The observer is told of each later change of the key's value. */
    void addObserver(String key, IKvDataObserver observer);

    /** The observer is told of the key's changes no more. */
    void removeObserver(String key, IKvDataObserver observer);
}
