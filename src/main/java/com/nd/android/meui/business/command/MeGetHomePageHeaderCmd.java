/*
 * Fixes a uid and a PageHeaderCacheDao at construction; getCacheData reads the stored header for
 * that uid and execute fetches it through the same dao, so both answers concern one user.
 */
package com.nd.android.meui.business.command;

import com.nd.android.pagesdk.bean.PageHeaderInfo;
import com.nd.android.pagesdk.dao.PageHeaderCacheDao;
import com.nd.smartcan.frame.command.RequestCommand;

/**
 * Loads the header (stats, signature settings) of a user's home page from the page server. The last answer is kept
 * per user and cache key and handed over first.
 */
public class MeGetHomePageHeaderCmd extends RequestCommand<PageHeaderInfo> {

    /**
     * Kept as given; 0 or any other value reaches the dao unchecked.
     */
    private final long mUid;
    private final PageHeaderCacheDao mDao;

    public MeGetHomePageHeaderCmd(long uid, PageHeaderCacheDao.CacheExtraKey cacheExtraKey) {
        mUid = uid;
        mDao = new PageHeaderCacheDao(cacheExtraKey);
    }

    @Override
    public PageHeaderInfo getCacheData() {
        return mDao.getCache(mUid);
    }

    @Override
    public PageHeaderInfo execute() throws Exception {
        return mDao.get(mUid);
    }
}
