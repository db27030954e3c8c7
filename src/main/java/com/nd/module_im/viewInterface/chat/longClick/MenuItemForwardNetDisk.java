/*
 * Offers saving a file message's attachment to the net disk and, when the item is chosen, fires an
 * app-level event that carries the file's md5 and name. The message recorded by isEnable is the
 * one onClick reads, so the check must run first. Burned and null messages are never offered and
 * never recorded.
 */
package com.nd.module_im.viewInterface.chat.longClick;

import android.content.Context;
import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;

import nd.sdp.android.im.sdk.im.file.ISDPFile;
import nd.sdp.android.im.sdk.im.message.IFileMessage;
import com.nd.module_im.R;

import nd.sdp.android.im.sdk.im.enumConst.ContentType;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;

/**
 * Long-click item that saves the file of a file message to the net disk (shown when the net disk is there).
 */
public class MenuItemForwardNetDisk implements IChatListLongClickMenu {

    private ISDPMessage mMessage;

    @Override
    public String getLabel(Context ctx) {
        return ctx.getString(R.string.im_chat_forward_net_disk);
    }

    @Override
    public boolean isEnable(ISDPMessage message) {
        if (message == null || message.isBurn()) {
            return false;
        }
        mMessage = message;
        // Enabled only for file messages whose getFile is non-null, because onClick dereferences
        // the file without checking it again.
        return message instanceof IFileMessage && ((IFileMessage) message).getFile() != null;
    }

    @Override
    public void onClick(Context context) {
        if (context == null || mMessage == null) {
            return;
        }
        // the same event that the chat-file list sends to save a file to the net disk
        ISDPFile file = ((IFileMessage) mMessage).getFile();
        MapScriptable<String, String> map = new MapScriptable<String, String>();
        // The event payload holds two string entries, keyed md5 and filename, taken from the file
        // as returned.
        map.put("md5", file.getMd5());
        map.put("filename", file.getName());
        AppFactory.instance().triggerEvent(context, "event_save_to_netdisk", map);
    }

    @Override
    public boolean equals(Object o) {
        // Every instance equals every other instance, so a collection of menu items treats them as
        // one entry.
        if (o == null || !(o instanceof MenuItemForwardNetDisk)) {
            return super.equals(o);
        }
        return true;
    }

    @Override
    public int hashCode() {
        return getClass().getName().hashCode();
    }
}
