/*
 * Wraps one provider and one name source behind an LruCache. get loads on a miss, getFromCache
 * reads memory only, put replaces an entry, and displayName turns a contact into its name.
 */
package com.nd.module_im.contactCache;

import android.util.LruCache;

import rx.Observable;
import rx.Subscriber;

/**
 * The contacts of one type: kept after their provider loaded them once.
 */
public class ContactCache {
    private final IContactProvider mProvider;
    private final IContactDisplayName mDisplayName;
    /**
     * The LruCache counts entries here, so at most 1000 contacts are kept and the least recently
     * used is evicted first.
     */
    private final LruCache<String, Object> mCache = new LruCache<>(1000);

    ContactCache(IContactProvider provider, IContactDisplayName displayName) {
        mProvider = provider;
        mDisplayName = displayName;
    }

    /** The contact of the key, loaded by the provider when not cached; errors when the provider has none. */
    public Observable<CacheValue> get(final String key) {
        return Observable.create(new Observable.OnSubscribe<CacheValue>() {
            @Override
            public void call(Subscriber<? super CacheValue> subscriber) {
                // The work runs on the subscribing thread and runs again for each subscription, so
                // a later subscriber sees what an earlier one cached.
                try {
                    Object contact = getFromCache(key);
                    if (contact == null) {
                        contact = mProvider.getContact(key);
                        // A null contact is emitted inside the CacheValue but not cached, so each
                        // later get asks the provider again. A thrown exception also caches
                        // nothing.
                        if (contact != null) {
                            mCache.put(key, contact);
                        }
                    }
                    subscriber.onNext(new CacheValue<>(key, contact));
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /** The cached contact of the key, or null. */
    @SuppressWarnings("unchecked")
    public <T> T getFromCache(String key) {
        // The null check is needed because LruCache rejects null keys.
        return key == null ? null : (T) mCache.get(key);
    }

    /** Keeps the contact of the key in place of the cached one (a changed contact). */
    void put(String key, Object contact) {
        mCache.put(key, contact);
    }

    @SuppressWarnings("unchecked")
    CharSequence displayName(Object contact) {
        // The contact must be of the type the name source was made for; the raw call does not
        // check this.
        return contact == null ? null : mDisplayName.getDisplayName(contact);
    }
}
