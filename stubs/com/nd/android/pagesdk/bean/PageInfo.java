// Stands in for the maker's page SDK (com.nd.android.pagesdk.bean.PageInfo): a configured page as its server sends it,
// a title and its rows in order (groups, separators and items).
package com.nd.android.pagesdk.bean;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class PageInfo {

    @JsonProperty("page_title")
    private String pageTitle;
    @JsonProperty("items")
    private List<PageCategoryItem> items;

    public String getPageTitle() {
        return pageTitle;
    }

    public List<PageCategoryItem> getItems() {
        return items;
    }
}
