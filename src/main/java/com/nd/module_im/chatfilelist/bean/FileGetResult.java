package com.nd.module_im.chatfilelist.bean;

import java.util.List;

/**
 * A page of the chat-file list: its files, whether it adds to the rows shown, and whether more
 * follow.
 */
public class FileGetResult {
    private boolean mAppend;
    private boolean mHasNext;
    private List<FileInfo> mFileInfos;

    public boolean isAppend() {
        return mAppend;
    }

    public void setAppend(boolean append) {
        mAppend = append;
    }

    public boolean isHasNext() {
        return mHasNext;
    }

    public void setHasNext(boolean hasNext) {
        mHasNext = hasNext;
    }

    public List<FileInfo> getFileInfos() {
        return mFileInfos;
    }

    public void setFileInfos(List<FileInfo> fileInfos) {
        mFileInfos = fileInfos;
    }
}
