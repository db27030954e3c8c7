package com.nd.module_im.chatfilelist.bean;

import com.nd.smartcan.content.model.Dentry;

/**
 * A file of a chat's folder on the content service, with the chat it belongs to.
 */
public class FileDentry {
    private String mDentryId;
    private String mName;
    private String mMd5;
    private String mMime;
    private long mSize;
    private long mUid;
    private long mUpdateAt;
    private int mContactType;
    private long mContactId;

    public void setFromDentry(Dentry dentry) {
        mDentryId = dentry.getDentryId() == null ? null : dentry.getDentryId().toString();
        mName = dentry.getOtherName() != null ? dentry.getOtherName() : dentry.getName();
        mUpdateAt = dentry.getUpdateAt();
        mUid = dentry.getUid();
        if (dentry.getINode() != null) {
            mMd5 = dentry.getINode().getMd5();
            mSize = dentry.getINode().getSize();
            mMime = dentry.getINode().getMime();
        }
    }

    public String getDentryId() {
        return mDentryId;
    }

    public void setDentryId(String dentryId) {
        mDentryId = dentryId;
    }

    public String getName() {
        return mName;
    }

    public String getMd5() {
        return mMd5;
    }

    public String getMIME() {
        return mMime;
    }

    public long getSize() {
        return mSize;
    }

    public long getUid() {
        return mUid;
    }

    public long getUpdateAt() {
        return mUpdateAt;
    }

    public int getContactType() {
        return mContactType;
    }

    public void setContactType(int contactType) {
        mContactType = contactType;
    }

    public long getContactId() {
        return mContactId;
    }

    public void setContactId(long contactId) {
        mContactId = contactId;
    }
}
