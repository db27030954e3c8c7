/*
 * Group contact kind: labels its sections with the group string and builds a new
 * GroupRecentTypeSearcher for every search, while RecentSearchType supplies the providers and
 * click handling.
 */
package com.nd.module_im.search_v2.type;

import com.nd.module_im.R;
import com.nd.module_im.search_v2.action.OnSearchResultClick;
import com.nd.module_im.search_v2.pojo.GroupResult;
import com.nd.module_im.search_v2.recent.GroupRecentTypeSearcher;
import com.nd.module_im.search_v2.recent.TypeSearcher;

/**
 * Groups in the contact picker: found among the recent conversations; a choice is handed to a new
 * instance of the click class given.
 */
public class GroupType extends RecentSearchType<GroupResult> {

    public GroupType(Class<? extends OnSearchResultClick<GroupResult>> clickClass) {
        super(clickClass, R.string.im_chat_search_group);
    }

    /**
     * Called for each search, so no searcher state carries over from one keyword to the next.
     */
    @Override
    protected TypeSearcher<GroupResult> newTypeSearcher() {
        return new GroupRecentTypeSearcher();
    }
}
