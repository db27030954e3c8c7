package com.nd.module_im.chatfilelist.bean;

/**
 * A file being uploaded to a chat's folder: sent as a file message (its local id), stored until
 * it is through.
 */
public class UploadDentry {
    private final String mId;
    private int mContactType;
    private long mContactId;
    private String mLocalPath;
    private String mMd5;
    private String mMsgId;
    private long mSize;

    public UploadDentry(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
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

    public String getLocalPath() {
        return mLocalPath;
    }

    public void setLocalPath(String localPath) {
        mLocalPath = localPath;
    }

    public String getMd5() {
        return mMd5;
    }

    public void setMd5(String md5) {
        mMd5 = md5;
    }

    public String getMsgId() {
        return mMsgId;
    }

    public void setMsgId(String msgId) {
        mMsgId = msgId;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }
}
