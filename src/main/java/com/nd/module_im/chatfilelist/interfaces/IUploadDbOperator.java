/*
 * Declares the upload store: a list and single lookups of UploadDentry by contact, local path or
 * message id, plus save-or-replace and delete. Every method may throw any Exception.
 */
package com.nd.module_im.chatfilelist.interfaces;

import com.nd.module_im.chatfilelist.bean.UploadDentry;

import java.util.List;

/**
 * The store of the uploads of the chats' files.
 */
public interface IUploadDbOperator {
    List<UploadDentry> dbGetUploadDentry(int contactType, long contactId) throws Exception;

    UploadDentry dbGetUploadDentry(int contactType, long contactId, String localPath) throws Exception;

    UploadDentry dbGetUploadDentryByMsgId(String msgId) throws Exception;

    void updateOrSave(UploadDentry dentry) throws Exception;

    void dbDelete(UploadDentry dentry) throws Exception;
}
