/*
 * Pairs two LRU caches of the same size, one for values and one for put times, and treats an entry
 * older than the expiry as absent.
 */
package com.nd.module_im.common.utils;

import android.os.SystemClock;
import android.util.LruCache;

/**
 * An LRU cache whose entries expire a fixed time after they were put.
 */
public class ExpiringLruCache<K, V> {
    private final LruCache<K, V> mValues;
    private final LruCache<K, Long> mTimes;
    private final long mExpireMillis;

    public ExpiringLruCache(int maxSize, long expireMillis) {
        mValues = new LruCache<>(maxSize);
        mTimes = new LruCache<>(maxSize);
        mExpireMillis = expireMillis;
    }

    public synchronized V get(K key) {
        Long time = mTimes.get(key);
        // elapsedRealtime is unaffected by wall-clock changes. A missing time, or one older than
        // mExpireMillis, drops both entries and returns null; for example, with an expiry of 1000
        // ms, an age of 1001 ms expires.
        if (time == null || SystemClock.elapsedRealtime() - time > mExpireMillis) {
            mValues.remove(key);
            mTimes.remove(key);
            return null;
        }
        return mValues.get(key);
    }

    public synchronized void put(K key, V value) {
        mValues.put(key, value);
        mTimes.put(key, SystemClock.elapsedRealtime());
    }
}
