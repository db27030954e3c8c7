package com.nd.module_im.chatfilelist.bean;

/**
 * A content-service session of a chat's file folder: the session token (a UUID) and the folder
 * path it grants.
 */
public class Session {
    public String session;
    public String path;
}
