// Stands in for the maker's page SDK (com.nd.android.pagesdk.bean.PageHeaderItem): one stat of a page header: title,
// value, optional icon URL and the target it opens.
package com.nd.android.pagesdk.bean;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PageHeaderItem {

    @JsonProperty("title")
    private String title;
    @JsonProperty("value")
    private String value;
    @JsonProperty("icon")
    private String icon;
    @JsonProperty("target_uri")
    private String targetUri;

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public String getIcon() {
        return icon;
    }

    public String getTargetUri() {
        return targetUri;
    }
}
