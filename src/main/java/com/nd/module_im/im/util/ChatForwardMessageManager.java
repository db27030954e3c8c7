/*
 * Reads content_type and content from the map as strings, with a missing or null entry becoming
 * null, and hands them to ChatForwardMessageManager2's create.
 */
package com.nd.module_im.im.util;

import java.util.Map;

import nd.sdp.android.im.sdk.im.message.ISDPMessage;

/**
 * Messages that other modules hand over as a map, with the keys of ChatForwardMessageManager2's JSON.
 */
public enum ChatForwardMessageManager {
    INSTANCE;

    public ISDPMessage createMessageByForward(Map map) {
        Object type = map.get("content_type");
        Object content = map.get("content");
        return ChatForwardMessageManager2.create(type == null ? null : type.toString(),
                content == null ? null : content.toString());
    }
}
