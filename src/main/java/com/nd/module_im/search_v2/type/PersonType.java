/*
 * Person contact kind: labels its sections with the person string and builds a new
 * PersonRecentTypeSearcher for every search, while RecentSearchType supplies the providers and
 * click handling.
 */
package com.nd.module_im.search_v2.type;

import com.nd.module_im.R;
import com.nd.module_im.search_v2.action.OnSearchResultClick;
import com.nd.module_im.search_v2.pojo.PersonResult;
import com.nd.module_im.search_v2.recent.PersonRecentTypeSearcher;
import com.nd.module_im.search_v2.recent.TypeSearcher;

/**
 * Persons in the contact picker: found among the recent conversations; a choice is handed to a new
 * instance of the click class given.
 */
public class PersonType extends RecentSearchType<PersonResult> {

    public PersonType(Class<? extends OnSearchResultClick<PersonResult>> clickClass) {
        super(clickClass, R.string.im_chat_search_person);
    }

    /**
     * Called for each search and each provider list, so every query starts with its own searcher.
     */
    @Override
    protected TypeSearcher<PersonResult> newTypeSearcher() {
        return new PersonRecentTypeSearcher();
    }
}
