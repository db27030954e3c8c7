/*
 * Remembers a picture message in isEnable and, on click, fires an app event carrying the original
 * picture's url and md5, leaving the adding to whichever component handles that event.
 */
package com.nd.module_im.viewInterface.chat.longClick;

import android.content.Context;
import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;

import nd.sdp.android.im.sdk.im.message.IPictureMessage;
import com.nd.module_im.R;

import nd.sdp.android.im.sdk.im.enumConst.ContentType;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;

/**
 * Long-click item that adds a picture to the own smileys of the emotion mall (shown when the mall is there).
 */
public class MenuItemAddToSmiley implements IChatListLongClickMenu {

    private ISDPMessage mMessage;

    @Override
    public String getLabel(Context ctx) {
        return ctx.getString(R.string.im_chat_add_to_smiley);
    }

    @Override
    public boolean isEnable(ISDPMessage message) {
        // Burn messages never get this entry.
        if (message == null || message.isBurn()) {
            return false;
        }
        // Stored before the picture check; onClick casts it to IPictureMessage and reads its
        // original picture, so onClick must only run after isEnable returned true.
        mMessage = message;
        return message instanceof IPictureMessage && ((IPictureMessage) message).getOriPicture() != null;
    }

    @Override
    public void onClick(Context context) {
        if (context == null || mMessage == null) {
            return;
        }
        // The event data is a MapScriptable holding the two keys url and md5.
        MapScriptable<String, String> map = new MapScriptable<String, String>();
        map.put("url", ((IPictureMessage) mMessage).getOriPicture().getUrl());
        map.put("md5", ((IPictureMessage) mMessage).getOriPicture().getMd5());
        AppFactory.instance().triggerEvent(context, "event_emotionmall_add_smiley", map);
    }

    @Override
    public boolean equals(Object o) {
        // All instances count as equal and share one hash.
        if (o == null || !(o instanceof MenuItemAddToSmiley)) {
            return super.equals(o);
        }
        return true;
    }

    @Override
    public int hashCode() {
        return getClass().getName().hashCode();
    }
}
