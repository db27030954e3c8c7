/*
 * Long-click menu item that saves a chat message to the user's collection. isEnable accepts text,
 * picture, audio, file, article, link, video and associate messages that were sent or received
 * successfully. It rejects messages for which isBurn() is true and pictures whose original is
 * missing or is a smiley. It stores the message for onClick, which sends VideoMessageImpl to
 * ChatCollectionMessageManager2 and every other type to ChatCollectionMessageManager. equals and
 * hashCode make all instances equal, so collections treat them as one menu entry.
 */
package com.nd.module_im.viewInterface.chat.longClick;

import android.content.Context;
import android.text.TextUtils;

import com.nd.module_im.R;
import com.nd.module_im.common.utils.ToastUtils;
import com.nd.module_im.im.util.ChatCollectionMessageManager;
import com.nd.module_im.im.util.ChatCollectionMessageManager2;

import nd.sdp.android.im.core.im.messageImpl.VideoMessageImpl;
import nd.sdp.android.im.sdk.im.enumConst.ContentType;
import nd.sdp.android.im.sdk.im.enumConst.MessageStatus;
import nd.sdp.android.im.sdk.im.file.ISDPFile;
import nd.sdp.android.im.sdk.im.message.IPictureMessage;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;

public class MenuItemCollection implements IChatListLongClickMenu {

    private ISDPMessage mMessage;

    @Override
    public String getLabel(Context ctx) {
        return ctx.getString(R.string.im_chat_collection);
    }

    @Override
    public void onClick(Context context) {

        // Without a context, or without a prior isEnable call, the click does nothing.
        if (null != context && null != mMessage) {
            // Only the video path is wrapped, and any exception it throws is turned into a
            // collect-failed toast.
            if (mMessage instanceof VideoMessageImpl) {
                try {
                    ChatCollectionMessageManager2.INSTANCE.saveToCollection(context, mMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.display(context, R.string.im_chat_msg_collect_failed);
                }
            } else {
                ChatCollectionMessageManager.INSTANCE.saveToCollection(context, mMessage);
            }
        }
    }

    @Override
    public boolean isEnable(ISDPMessage message) {

        if (null == message || message.isBurn()) {
            return false;
        }

        boolean ret = false;
        // Stored before the checks, so even a rejected message replaces the previous one.
        mMessage = message;

        String contentType = message.getContentType();
        ContentType type = ContentType.getTypeByString(contentType);
        if (type == ContentType.TEXT || type == ContentType.PICTURE
                || type == ContentType.AUDIO || type == ContentType.FILE
                || type == ContentType.ARTICLE || type == ContentType.LINK
                || type == ContentType.VIDEO || type == ContentType.ASSOCIATE) {
            // 可收藏的消息条件：1、发送和接收成功的；2、如果是图片，需要排除掉表情；
            if (mMessage.getStatus() == MessageStatus.SEND_SUCCESS
                    || mMessage.getStatus() == MessageStatus.RECEIVED) {
                ret = true;
                if (message instanceof IPictureMessage) {
                    ISDPFile file = ((IPictureMessage) message).getOriPicture();
                    if (null == file) {
                        // Returns false directly, overriding the ret = true set just above.
                        return false;
                    }
                    String uri = file.getUrl();
                    if (TextUtils.isEmpty(uri)) {
                        return false;
                    }
                    if (uri.startsWith("smiley://")) {
                        return false;
                    }
                }
            }
        }

        return ret;
    }

    @Override
    public boolean equals(Object o) {
        // For null or a different type this falls back to Object.equals, which gives false; any
        // two MenuItemCollection objects are equal.
        if (null == o || !(o instanceof MenuItemCollection)) {
            return super.equals(o);
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The hash comes from the class name, so every instance hashes alike, consistent with
        // equals.
        return this.getClass().getName().hashCode();
    }

}
