/*
 * Shared behaviour of the contact kinds searched among recent conversations: each search wraps a
 * new type searcher, either in a RecentSearchProvider for SearchFragment or in a RecentSearcher
 * for the recent list. A click instantiates the stored click class by reflection and hands it the
 * result and extras. Only a class and a string id are kept, which keeps the type serializable.
 */
package com.nd.module_im.search_v2.type;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.View;

import com.nd.module_im.R;
import com.nd.module_im.search_v2.action.OnSearchResultClick;
import com.nd.module_im.search_v2.pojo.SearchResult;
import com.nd.module_im.search_v2.provider.RecentSearchProvider;
import com.nd.module_im.search_v2.provider.SearchProvider;
import com.nd.module_im.search_v2.recent.RecentSearcher;
import com.nd.module_im.search_v2.recent.TypeSearcher;

import java.util.ArrayList;
import java.util.List;

/**
 * A kind of contact in the contact picker, found among the recent conversations by its type searcher; a choice is
 * handed to a new instance of the click class given.
 */
abstract class RecentSearchType<T extends SearchResult> implements ISearchType<T> {

    /**
     * Needs an accessible no-argument constructor, or onClick returns false.
     */
    private final Class<? extends OnSearchResultClick<T>> mClickClass;
    private final int mNameResId;

    RecentSearchType(Class<? extends OnSearchResultClick<T>> clickClass, @StringRes int nameResId) {
        mClickClass = clickClass;
        mNameResId = nameResId;
    }

    protected abstract TypeSearcher<T> newTypeSearcher();

    @Override
    public int getSubtypeResID() {
        return mNameResId;
    }

    @Override
    public boolean canSearchMoreInSectionSearch() {
        return false;
    }

    @Override
    public ArrayList<SearchProvider<T>> getSearchProvider() {
        ArrayList<SearchProvider<T>> providers = new ArrayList<>();
        // Exactly one provider, so SearchFragment shows at most PAGE_SIZE rows for this kind.
        providers.add(new RecentSearchProvider<T>(newTypeSearcher()));
        return providers;
    }

    @Override
    public boolean onClick(View v, T searchResult, Bundle arguments) {
        try {
            // A new click object per tap; exceptions thrown inside its onClick are not caught
            // here.
            mClickClass.newInstance().onClick(v, searchResult, arguments);
            return true;
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public int getSectionCount() {
        return 3;
    }

    @Override
    public List<T> searchRecentList(Context context, String keyword, boolean moreInfo) {
        return new RecentSearcher<T>(newTypeSearcher()).search(keyword, moreInfo);
    }

    @Override
    public int getRecentSectionName() {
        return R.string.im_chat_recent_contact;
    }

    @Override
    public int getSectionName() {
        // Same string as getSubtypeResID, so the section title and the subtype row read alike.
        return mNameResId;
    }
}
