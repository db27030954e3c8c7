// Stands in for the maker's page SDK (com.nd.android.pagesdk.bean.ItemMsg): what an item's msg_url answers, its
// unread count and whether it shows a tip.
package com.nd.android.pagesdk.bean;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ItemMsg {

    @JsonProperty("msg_count")
    private int msgCount;
    @JsonProperty("has_tip")
    private boolean hasTip;

    public int getMsgCount() {
        return msgCount;
    }

    public boolean getHasTip() {
        return hasTip;
    }
}
