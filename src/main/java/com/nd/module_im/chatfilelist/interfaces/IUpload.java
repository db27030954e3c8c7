/*
 * Declares how a file is uploaded to a conversation and which upload store the uploader records
 * into.
 */
package com.nd.module_im.chatfilelist.interfaces;

import com.nd.module_im.chatfilelist.bean.UploadDentry;

/**
 * Uploads a file to a chat: sends it as a file message and records the upload.
 */
public interface IUpload {
    IUploadDbOperator getDbOperator();

    UploadDentry upload(String convId, String filePath, String md5, int contactType, long contactId) throws Exception;
}
