/*
 * Source of one kind of search result; search may throw anything, and SearchFragment turns a throw
 * into an error for the whole query.
 */
package com.nd.module_im.search_v2.provider;

import com.nd.module_im.search_v2.pojo.SearchResult;

import java.util.List;

/**
 * A source of search results of one kind.
 */
public interface SearchProvider<T extends SearchResult> {
    List<T> search(String keywords, int offset, int limit) throws Throwable;

    /** Whether search may be called again with a later offset for more results. */
    boolean supportPage();
}
