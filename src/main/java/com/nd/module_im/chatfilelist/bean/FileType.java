package com.nd.module_im.chatfilelist.bean;

/** Whether a file of the chat-file list is one on the server (to download) or one being uploaded. */
public enum FileType {
    DOWNLOAD, UPLOAD
}
