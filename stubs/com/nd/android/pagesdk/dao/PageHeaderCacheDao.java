// Stands in for the maker's page SDK (com.nd.android.pagesdk.dao.PageHeaderCacheDao): a user's page header from the
// page server (setting pagesdk.url: GET <url>/headers/<uid>), and the last answer kept per uid and cache extra key.
package com.nd.android.pagesdk.dao;

import com.nd.android.pagesdk.bean.PageHeaderInfo;
import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.frame.exception.DaoException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PageHeaderCacheDao {

    /** What sets one cache apart from another of the same header (e.g. the signed-in user). */
    public interface CacheExtraKey {
        String getCacheExtraKey();
    }

    private static final Map<String, PageHeaderInfo> CACHE = new ConcurrentHashMap<>();

    private final CacheExtraKey mExtraKey;

    public PageHeaderCacheDao(CacheExtraKey extraKey) {
        mExtraKey = extraKey;
    }

    private String cacheKey(long uid) {
        return uid + "#" + (mExtraKey == null ? "" : mExtraKey.getCacheExtraKey());
    }

    /** The header kept from the last server answer, or null. */
    public PageHeaderInfo getCache(long uid) {
        return CACHE.get(cacheKey(uid));
    }

    /** The header from the server, kept for getCache. */
    public PageHeaderInfo get(long uid) throws DaoException {
        try {
            PageHeaderInfo header = new ClientResource(PageInfoCacheDao.baseUrl() + "/headers/" + uid)
                    .get(PageHeaderInfo.class);
            if (header != null) {
                CACHE.put(cacheKey(uid), header);
            }
            return header;
        } catch (ResourceException e) {
            throw new DaoException(e.getStatus(), e.getMessage(), e);
        }
    }
}
