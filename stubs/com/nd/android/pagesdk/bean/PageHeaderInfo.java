// Stands in for the maker's page SDK (com.nd.android.pagesdk.bean.PageHeaderInfo): a user's page header: its stat
// items, and the signature: the user's own (show_sign, from the realm sign_realm) or a fixed text (sign_text).
package com.nd.android.pagesdk.bean;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class PageHeaderInfo {

    @JsonProperty("items")
    private List<PageHeaderItem> items;
    @JsonProperty("show_sign")
    private boolean showSign;
    @JsonProperty("sign_realm")
    private String signRealm;
    @JsonProperty("sign_text")
    private String signText;

    public List<PageHeaderItem> getItems() {
        return items;
    }

    public boolean isShowSign() {
        return showSign;
    }

    public String getSignRealm() {
        return signRealm;
    }

    public String getSignText() {
        return signText;
    }
}
