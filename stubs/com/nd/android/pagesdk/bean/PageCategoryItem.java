// Stands in for the maker's page SDK (com.nd.android.pagesdk.bean.PageCategoryItem): one row of a page: its level
// (group title, separator or item), title, target and its addition (JSON: msg_url, need_login), and the message count
// and tip that the page fetches for it.
package com.nd.android.pagesdk.bean;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PageCategoryItem {

    public enum ItemLevel {
        GROUP, SEPARATOR, ITEM
    }

    @JsonProperty("what")
    private int what;
    @JsonProperty("item_level")
    private ItemLevel itemLevel = ItemLevel.ITEM;
    @JsonProperty("title")
    private String title;
    @JsonProperty("target_uri")
    private String targetUri;
    @JsonProperty("target_type")
    private int targetType;
    @JsonProperty("addition")
    private String addition;
    private int msgCount;
    private boolean showTip;

    public PageCategoryItem() {
    }

    public PageCategoryItem(ItemLevel itemLevel, String title, String targetUri) {
        this.itemLevel = itemLevel;
        this.title = title;
        this.targetUri = targetUri;
    }

    public int getWhat() {
        return what;
    }

    public ItemLevel getItemLevel() {
        return itemLevel;
    }

    public String getTitle() {
        return title;
    }

    public String getTargetUri() {
        return targetUri;
    }

    /** How the target opens: 0 an app-factory page (cmp://), 1 a web page. */
    public int getTargetType() {
        return targetType;
    }

    public String getAddition() {
        return addition;
    }

    public int getMsgCount() {
        return msgCount;
    }

    public void setMsgCount(int msgCount) {
        this.msgCount = msgCount;
    }

    public boolean isShowTip() {
        return showTip;
    }

    public void setShowTip(boolean showTip) {
        this.showTip = showTip;
    }
}
