/*
 * Pairs a cache key with the contact loaded for it, so the key is still known after the lookup.
 */
package com.nd.module_im.contactCache;

import rx.functions.Func1;

/**
 * A cached contact: first is its key, second the contact.
 */
public class CacheValue<T> {
    public final String first;
    public final T second;

    public CacheValue(String key, T value) {
        first = key;
        second = value;
    }

    /**
     * A raw-typed unwrapper that maps a stream of CacheValue to its contacts; the contact may be
     * null.
     */
    public static Func1<CacheValue, Object> toValue() {
        return new Func1<CacheValue, Object>() {
            @Override
            public Object call(CacheValue value) {
                return value.second;
            }
        };
    }
}
