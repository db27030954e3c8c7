package com.nd.module_im.chatfilelist.bean;

/**
 * One row of the chat-file list: a file on the server or one being uploaded, with its local copy
 * and transfer state.
 */
public class FileInfo {
    private String mDentryId;
    private String mFileName;
    private String mFilePath;
    private String mMd5;
    private String mMime;
    private long mOwnUid;
    private long mSize;
    private long mTransmitSize;
    private long mTime;
    private FileType mType;
    private FileState mState;

    public String getDentryId() {
        return mDentryId;
    }

    public void setDentryId(String dentryId) {
        mDentryId = dentryId;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public String getMd5() {
        return mMd5;
    }

    public void setMd5(String md5) {
        mMd5 = md5;
    }

    public String getMime() {
        return mMime;
    }

    public void setMime(String mime) {
        mMime = mime;
    }

    public long getOwnUid() {
        return mOwnUid;
    }

    public void setOwnUid(long ownUid) {
        mOwnUid = ownUid;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public long getmTransmitSize() {
        return mTransmitSize;
    }

    public void setmTransmitSize(long transmitSize) {
        mTransmitSize = transmitSize;
    }

    public long getTime() {
        return mTime;
    }

    public void setTime(long time) {
        mTime = time;
    }

    public FileType getType() {
        return mType;
    }

    public void setType(FileType type) {
        mType = type;
    }

    public FileState getState() {
        return mState;
    }

    public void setState(FileState state) {
        mState = state;
    }
}
