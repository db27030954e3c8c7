/*
 * Looks up a user by string id through UCManager for the contact cache, and remembers ids the
 * server rejected so later lookups fail fast. A lookup that finds no user throws
 * ContactProviderException instead of returning null. A DaoException with status 400 also records
 * the key in the negative cache before it is rethrown wrapped.
 */
package com.nd.module_im.contactCache.impl;

import android.support.annotation.NonNull;

import com.nd.module_im.common.utils.ExpiringLruCache;
import com.nd.module_im.contactCache.IContactProvider;
import com.nd.module_im.contactCache.exception.ContactProviderException;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.core.User;
import com.nd.smartcan.frame.exception.DaoException;

import nd.sdp.android.im.core.utils.StringUtils2;

public class UserProviderImpl implements IContactProvider<User> {

    /**
     * Negative cache of keys whose lookup failed with status 400; key and value are both the id,
     * so only presence matters. It is built with 3000 and 86400000L, the latter being 24 hours in
     * milliseconds.
     */
    protected final ExpiringLruCache<String, String> mUnExistUserCache = new ExpiringLruCache<>(3000, 86400000L);

    @NonNull
    @Override
    public User getContact(String key) throws ContactProviderException {
        // A remembered key throws at once without any UCManager call: an id that got a 400 earlier
        // fails here until its entry leaves the cache.
        if (mUnExistUserCache.get(key) != null){
            throw new ContactProviderException("get user is null");
        }

        try {
            User ret = UCManager.getInstance().getUserById(StringUtils2.parseLongOrZero(key), null);

            if (ret == null) {
                // A null from the first lookup triggers one retry through the overload that takes
                // an extra true argument.
                ret = UCManager.getInstance().getUserById(StringUtils2.parseLongOrZero(key), null, true);
            }

            if (ret == null) {
                throw new ContactProviderException("get user is null");
            }

            return ret;

        } catch (DaoException e) {
            // Only status 400 is cached; other DAO failures are wrapped and rethrown without being
            // remembered, so the next call tries the server again.
            if (e.getStatus().getCode() == 400) {
                mUnExistUserCache.put(key, key);
            }
            throw new ContactProviderException(e);
        }
    }
}
