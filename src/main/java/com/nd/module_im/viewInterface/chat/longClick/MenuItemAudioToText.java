/*
 * Decides whether a long-pressed chat message can be turned into text and, when the item is
 * chosen, hands the message's audio file to the speech component through an app-level event.
 * isEnable must run before onClick, because it stores the message that onClick later reads. A null
 * or burn-after-reading message returns false before anything is stored, so the previously stored
 * message stays.
 */
package com.nd.module_im.viewInterface.chat.longClick;

import android.content.Context;
import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;

import nd.sdp.android.im.sdk.im.message.IAudioMessage;
import com.nd.module_im.R;

import nd.sdp.android.im.sdk.im.enumConst.ContentType;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;

/**
 * Long-click item that has the speech component turn an audio message into text (shown when that component is there).
 */
public class MenuItemAudioToText implements IChatListLongClickMenu {

    private static final String CMP_SPEECH = "com.nd.social.speech";
    private ISDPMessage mMessage;

    @Override
    public String getLabel(Context ctx) {
        return ctx.getString(R.string.im_chat_audio_to_text);
    }

    @Override
    public boolean isEnable(ISDPMessage message) {
        if (message == null || message.isBurn()) {
            return false;
        }
        // The message is stored even when the method then returns false, so onClick acts on the
        // last message that passed the null and burn check.
        mMessage = message;
        return message instanceof IAudioMessage && AppFactory.instance().getComponent(CMP_SPEECH) != null;
    }

    @Override
    public void onClick(Context context) {
        if (context == null || mMessage == null) {
            return;
        }
        // the speech component turns the audio file into text
        MapScriptable<String, String> map = new MapScriptable<String, String>();
        // The cast relies on isEnable having returned true for the same message, because only then
        // is the stored message known to be an IAudioMessage.
        map.put("path", ((IAudioMessage) mMessage).getAudioFile().getPath());
        map.put("url", ((IAudioMessage) mMessage).getAudioFile().getUrl());
        AppFactory.instance().triggerEvent(context, "event_audio_to_text", map);
    }

    @Override
    public boolean equals(Object o) {
        // Any two instances are equal whatever message they hold, which matches the class-name
        // hashCode; any other object falls back to identity equality.
        if (o == null || !(o instanceof MenuItemAudioToText)) {
            return super.equals(o);
        }
        return true;
    }

    @Override
    public int hashCode() {
        return getClass().getName().hashCode();
    }
}
