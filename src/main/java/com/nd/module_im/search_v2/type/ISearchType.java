/*
 * Describes one contact kind for the search pages; it extends Serializable because SearchFragment
 * stores it in its arguments, so implementations keep only serializable fields.
 */
package com.nd.module_im.search_v2.type;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.nd.module_im.search_v2.pojo.SearchResult;
import com.nd.module_im.search_v2.provider.SearchProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A kind of contact that the picker (SelectContactActivity) lists and searches: its recent
 * conversations, its search sources and what choosing one does. Passed in the picker's extras.
 */
public interface ISearchType<T extends SearchResult> extends Serializable {
    /** Label of the row that opens this kind from another picker. */
    int getSubtypeResID();

    boolean canSearchMoreInSectionSearch();

    /**
     * RecentSearchType returns a new list on each call; SearchFragment queries every entry in
     * order and concatenates the results.
     */
    ArrayList<SearchProvider<T>> getSearchProvider();

    /** Handles the choice of a result; false when nothing was done. */
    boolean onClick(View v, T searchResult, Bundle arguments);

    int getSectionCount();

    /**
     * RecentSearchType passes keyword and moreInfo unchanged to a new RecentSearcher.
     */
    List<T> searchRecentList(Context context, String keyword, boolean moreInfo);

    /** Title of the recent-conversation section (a string resource). */
    int getRecentSectionName();

    /** Title of the search-result section (a string resource). */
    int getSectionName();
}
