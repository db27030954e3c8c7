/*
 * Picks one of two page codes at construction and answers both the cache read and the server fetch
 * through one PageInfoCacheDao built for the given cache key. Both calls therefore always use the
 * same page code and key.
 */
package com.nd.android.meui.business.command;

import com.nd.android.pagesdk.bean.PageInfo;
import com.nd.android.pagesdk.dao.PageInfoCacheDao;
import com.nd.smartcan.frame.command.RequestCommand;

/**
 * Loads the rows of a home page from the page server: one's own page or the page shown for other users. The last
 * answer is kept per page and cache key and handed over first.
 */
public class MeGetHomePageCmd extends RequestCommand<PageInfo> {

    /**
     * Page codes given to the dao; isMyHomePage true selects the first, false the second.
     */
    public static final String PAGE_MY_HOMEPAGE = "me_homepage";
    public static final String PAGE_OTHER_HOMEPAGE = "other_homepage";

    private final String mPageCode;
    private final PageInfoCacheDao mDao;

    public MeGetHomePageCmd(boolean isMyHomePage, PageInfoCacheDao.CacheExtraKey cacheExtraKey) {
        mPageCode = isMyHomePage ? PAGE_MY_HOMEPAGE : PAGE_OTHER_HOMEPAGE;
        mDao = new PageInfoCacheDao(cacheExtraKey);
    }

    @Override
    public PageInfo getCacheData() {
        return mDao.getCache(mPageCode);
    }

    @Override
    public PageInfo execute() throws Exception {
        return mDao.get(mPageCode);
    }
}
