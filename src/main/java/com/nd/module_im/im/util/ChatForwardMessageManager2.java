/*
 * Rebuilds an IM message from a content type and a body by giving the SDK parser a header block
 * followed by the body.
 */
package com.nd.module_im.im.util;

import android.text.TextUtils;

import org.json.JSONObject;

import nd.sdp.android.im.sdk.im.enumConst.ContentType;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import nd.sdp.android.im.sdk.im.message.SDPMessageFactory;

/**
 * Messages that other modules hand over as JSON: {"content_type": type (text/plain when absent), "content": the
 * message body in the IM's format of that type}.
 */
public enum ChatForwardMessageManager2 {
    INSTANCE;

    public ISDPMessage createMessageByForward(JSONObject object) {
        // optString gives "" for a missing key, so a missing content makes create return null.
        return create(object.optString("content_type"), object.optString("content"));
    }

    static ISDPMessage create(String type, String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        if (TextUtils.isEmpty(type)) {
            type = ContentType.TEXT.getStringValue();
        }
        // Example: type "text/plain" and body "hi" become "Content-Type: text/plain", a blank
        // line, then "hi".
        return SDPMessageFactory.parseSDPMessage("Content-Type: " + type + "\r\n\r\n" + content);
    }
}
