// Stands in for the maker's page SDK (com.nd.android.pagesdk.dao.PageInfoCacheDao): a page by its code from the page
// server (setting pagesdk.url: GET <url>/pages/<code>), and the last answer kept per code and cache extra key.
package com.nd.android.pagesdk.dao;

import com.nd.android.pagesdk.bean.PageInfo;
import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.frame.exception.DaoException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.Settings;

public class PageInfoCacheDao {

    /** What sets one cache apart from another of the same page (e.g. the signed-in user). */
    public interface CacheExtraKey {
        String getCacheExtraKey();
    }

    private static final Map<String, PageInfo> CACHE = new ConcurrentHashMap<>();

    private final CacheExtraKey mExtraKey;

    public PageInfoCacheDao(CacheExtraKey extraKey) {
        mExtraKey = extraKey;
    }

    static String baseUrl() {
        return Settings.get("pagesdk.url", Settings.serverUrl() + "/pagesdk/v0.1");
    }

    static String cacheKey(String key, CacheExtraKey extraKey) {
        return key + "#" + (extraKey == null ? "" : extraKey.getCacheExtraKey());
    }

    /** The page kept from the last server answer, or null. */
    public PageInfo getCache(String pageCode) {
        return CACHE.get(cacheKey(pageCode, mExtraKey));
    }

    /** The page from the server, kept for getCache. */
    public PageInfo get(String pageCode) throws DaoException {
        try {
            ClientResource resource = new ClientResource(baseUrl() + "/pages/${code}");
            resource.bindArgument("code", pageCode);
            PageInfo page = resource.get(PageInfo.class);
            if (page != null) {
                CACHE.put(cacheKey(pageCode, mExtraKey), page);
            }
            return page;
        } catch (ResourceException e) {
            throw new DaoException(e.getStatus(), e.getMessage(), e);
        }
    }
}
