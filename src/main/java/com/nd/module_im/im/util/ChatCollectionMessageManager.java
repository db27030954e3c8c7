/*
 * Packs a message into the collection component's add event, sends it synchronously through the
 * app factory and toasts whether the component reported success.
 */
package com.nd.module_im.im.util;

import android.content.Context;

import com.nd.module_im.R;
import com.nd.module_im.common.utils.ToastUtils;
import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import nd.sdp.android.im.sdk.im.message.ISDPMessage;

/**
 * Saves a message to the collection component (event "collection_add_event"): the message goes as "message", a
 * JSON array of one {"content_type", "content"}, the form that the collection picker hands back to the chat.
 */
public enum ChatCollectionMessageManager {
    INSTANCE;

    static final String EVENT_ADD = "collection_add_event";

    public void saveToCollection(Context context, ISDPMessage message) {
        MapScriptable param = new MapScriptable();
        try {
            JSONObject item = new JSONObject();
            item.put("content_type", message.getContentType());
            item.put("content", message.getRawMessage());
            // The array holds the one message; a JSON failure toasts the failure and sends
            // nothing.
            param.put("message", new JSONArray().put(item).toString());
        } catch (JSONException e) {
            ToastUtils.display(context, R.string.im_chat_msg_collect_failed);
            return;
        }
        // The local message id is sent as source_id beside the message.
        param.put("source_id", message.getLocalMsgID());
        MapScriptable[] results = AppFactory.instance().triggerEventSync(context, EVENT_ADD, param);
        // Success needs a first result whose "result" is Boolean.TRUE; a null or empty reply, or
        // any other value such as the string "true", counts as failure.
        boolean done = results != null && results.length > 0 && Boolean.TRUE.equals(results[0].get("result"));
        ToastUtils.display(context, done ? R.string.im_chat_msg_collect_success : R.string.im_chat_msg_collect_failed);
    }
}
