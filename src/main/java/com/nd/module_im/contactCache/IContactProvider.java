/*
 * ContactCache calls this on a cache miss; a null return is emitted but never cached.
 */
package com.nd.module_im.contactCache;

import com.nd.module_im.contactCache.exception.ContactProviderException;

/**
 * Loads a contact by its key; a miss is reported by exception.
 */
public interface IContactProvider<T> {
    T getContact(String key) throws ContactProviderException;
}
