/*
 * Builds a menu address by replacing each placeholder with a URI-encoded value: the signed-in user
 * first, then the peer or group, then the conversation id.
 */
package com.nd.module_im.im.util;

import android.net.Uri;

/**
 * Fills the placeholders of a dynamic chat menu's address: #uid#, #username# (the user), #gid#, #groupname#
 * (group chat) or #touid#, #tousername# (person chat), and #conversationid#.
 */
public final class AppMenuUtil {
    private AppMenuUtil() {
    }

    private static String fill(String url, String key, String value) {
        // String.replace changes every occurrence, and a null value empties the placeholder.
        // Example: "x?u=#uid#" with uid "a b" becomes "x?u=a%20b".
        return url.replace(key, Uri.encode(value == null ? "" : value));
    }

    public static String replaceGroupParam(String url, String selfUid, String selfName, String gid, String groupName,
                                           String conversationId) {
        url = fill(fill(url, "#uid#", selfUid), "#username#", selfName);
        url = fill(fill(url, "#gid#", gid), "#groupname#", groupName);
        return fill(url, "#conversationid#", conversationId);
    }

    public static String replacePsnParam(String url, String selfUid, String selfName, String uid, String name,
                                         String conversationId) {
        url = fill(fill(url, "#uid#", selfUid), "#username#", selfName);
        // #touid# and #tousername# do not contain #uid# or #username#, so the earlier replacements
        // leave them intact.
        url = fill(fill(url, "#touid#", uid), "#tousername#", name);
        return fill(url, "#conversationid#", conversationId);
    }
}
