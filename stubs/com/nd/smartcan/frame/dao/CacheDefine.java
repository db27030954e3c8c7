// Stands in for the maker's data-access library (com.nd.smartcan.frame.dao.CacheDefine): the listener of a command posted
// through PageDelegate.
package com.nd.smartcan.frame.dao;

import android.os.Handler;

public final class CacheDefine {

    private CacheDefine() {
    }

    public interface IDataRetrieveListener<T> {

        void onCacheDataRetrieve(T data, boolean expire);

        void onServerDataRetrieve(T data);

        void done();

        void onException(Exception e);

        /** The handler on whose looper the calls come; null: the main looper. */
        Handler getCallBackLooperHandler();
    }
}
