package com.nd.module_im.search_v2.type;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.nd.module_im.R;
import com.nd.module_im.search_v2.action.OnSearchResultClick;
import com.nd.module_im.search_v2.pojo.PersonResult;
import com.nd.module_im.search_v2.provider.RecentSearchProvider;
import com.nd.module_im.search_v2.provider.SearchProvider;
import com.nd.module_im.search_v2.recent.PersonRecentTypeSearcher;
import com.nd.module_im.search_v2.recent.RecentSearcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Persons in the contact picker: found among the recent conversations; a choice is handed to a new
 * instance of the click class given.
 */
public class PersonType implements ISearchType<PersonResult> {

    private final Class<? extends OnSearchResultClick<PersonResult>> mClickClass;

    public PersonType(Class<? extends OnSearchResultClick<PersonResult>> clickClass) {
        mClickClass = clickClass;
    }

    @Override
    public int getSubtypeResID() {
        return R.string.im_chat_search_person;
    }

    @Override
    public boolean canSearchMoreInSectionSearch() {
        return false;
    }

    @Override
    public ArrayList<SearchProvider<PersonResult>> getSearchProvider() {
        ArrayList<SearchProvider<PersonResult>> providers = new ArrayList<>();
        providers.add(new RecentSearchProvider<PersonResult>(new PersonRecentTypeSearcher()));
        return providers;
    }

    @Override
    public boolean onClick(View v, PersonResult searchResult, Bundle arguments) {
        try {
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
    public List<PersonResult> searchRecentList(Context context, String keyword, boolean moreInfo) {
        return new RecentSearcher<PersonResult>(new PersonRecentTypeSearcher()).search(keyword, moreInfo);
    }

    @Override
    public int getRecentSectionName() {
        return R.string.im_chat_recent_contact;
    }

    @Override
    public int getSectionName() {
        return R.string.im_chat_search_person;
    }
}
