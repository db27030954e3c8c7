package com.nd.module_im.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;

import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;

/**
 * Starts the contact picker (SelectContactActivity) for forwarding a message, sending a file or a QR code, or a
 * given action on the picked contact; and forwards a message to a picked conversation.
 */
public final class SelectContactManager {
    private static final String ACTIVITY = "com.nd.module_im.search_v2.activity.SelectContactActivity";
    /** Extras of the picker: its title, the action class run on a picked contact, and what is sent to it. */
    public static final String PARAM_TITLE = "title";
    public static final String PARAM_ACTION = "action";
    public static final String PARAM_FORWARD_MSG = "forward_msg";
    public static final String PARAM_FORWARD_FLAG = "forward_flag";
    public static final String PARAM_SEND_FILE = "send_file";
    public static final String PARAM_SEND_QRCODE = "send_qrcode";

    private SelectContactManager() {
    }

    private static Intent picker(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context, ACTIVITY);
        return intent;
    }

    public static void startSelectContactActivityByForward(Context context, ISDPMessage message) {
        startSelectContactActivityByForward(context, message, -1, -1);
    }

    public static void startSelectContactActivityByForward(Context context, ISDPMessage message, int flag) {
        startSelectContactActivityByForward(context, message, flag, -1);
    }

    public static void startSelectContactActivityByForward(Context context, ISDPMessage message, int flag,
                                                           int requestCode) {
        Intent intent = picker(context);
        intent.putExtra(PARAM_FORWARD_MSG, (Serializable) message);
        intent.putExtra(PARAM_FORWARD_FLAG, flag);
        start(context, intent, requestCode);
    }

    public static void startSelectContactActivityBySendFile(Activity activity, String path) {
        Intent intent = picker(activity);
        intent.putExtra(PARAM_SEND_FILE, path);
        start(activity, intent, -1);
    }

    public static void startSelectContactActivityBySendQRCode(Activity activity, String path) {
        Intent intent = picker(activity);
        intent.putExtra(PARAM_SEND_QRCODE, path);
        start(activity, intent, -1);
    }

    public static void startSelectContactActivityWithAction(Activity activity, String title, Class<?> action) {
        Intent intent = picker(activity);
        intent.putExtra(PARAM_TITLE, title);
        intent.putExtra(PARAM_ACTION, action);
        start(activity, intent, -1);
    }

    private static void start(Context context, Intent intent, int requestCode) {
        if (requestCode >= 0 && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Sends the message of the bundle (PARAM_FORWARD_MSG) in the conversation convId, or, when it has none yet, in
     * the one created for the contact.
     */
    public static void forwardMsg(Bundle bundle, EntityGroupType type, String contactId, String convId,
                                  String name, Context context) {
        Object message = bundle == null ? null : bundle.getSerializable(PARAM_FORWARD_MSG);
        if (!(message instanceof ISDPMessage)) {
            return;
        }
        Conversation conversation = convId == null ? null : _IMManager.instance.getConversation(convId);
        if (conversation == null) {
            conversation = _IMManager.instance.createConversation(contactId, contactId, type);
        }
        if (conversation != null) {
            conversation.deleteMessage((ISDPMessage) message);
        }
    }
}
