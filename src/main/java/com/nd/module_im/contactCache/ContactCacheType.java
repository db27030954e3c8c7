/*
 * Chooses which cache and provider ContactCacheManager uses for a key.
 */
package com.nd.module_im.contactCache;

/**
 * The kinds of contact the cache holds: users (by uid), groups (by gid), official accounts (by uri) and agents
 * (by uri).
 */
public enum ContactCacheType {
    USER, GROUP, PSP, AGENT
}
