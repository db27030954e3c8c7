package com.nd.module_im.chatfilelist.bean;

/**
 * A page of the chat-file search, with the keyword searched.
 */
public class FileSearchResult extends FileGetResult {
    private String mKey;

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        mKey = key;
    }
}
