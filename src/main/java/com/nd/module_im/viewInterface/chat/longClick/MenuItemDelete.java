/*
 * Long-click menu item behind the delete label. isEnable accepts any non-null message except
 * search results and stores it for onClick. On click it fires an event, stops playback if this
 * message's audio is the clip currently playing, and removes the matching upload record from the
 * chat-file upload database when the message is a group file message. Every step runs inside one
 * try block, so an exception ends the click with only a log line. All instances are equal and
 * share one hash code.
 */
package com.nd.module_im.viewInterface.chat.longClick;

import android.content.Context;
import android.text.TextUtils;

import com.nd.android.common.widget.recorder.library.player.AudioRecordPlayer;
import com.nd.module_im.R;
import com.nd.module_im.chatfilelist.ChatFileSdk;
import com.nd.module_im.chatfilelist.bean.UploadDentry;
import com.nd.module_im.common.helper.AudioPlayInfo;
import com.nd.module_im.common.helper.MultiAudioPlayerHelper;
import com.nd.module_im.common.helper.aop.EventAspect;
import com.nd.module_im.im.util.MessageUtils;
import com.nd.smartcan.commons.util.logger.Logger;

import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.message.IAudioMessage;
import nd.sdp.android.im.sdk.im.message.IFileMessage;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;

public class MenuItemDelete implements IChatListLongClickMenu {

    private ISDPMessage mMessage;

    @Override
    public String getLabel(Context ctx) {
        return ctx.getString(R.string.im_chat_delete);
    }

    @Override
    public void onClick(Context mContext) {
        // A missing conversation or a click before isEnable throws inside this block, and the
        // throw is only logged.
        try {

            EventAspect.triggerEvent("IM_talk_news", "删除");

            Conversation conversation = _IMManager.instance.getConversation(mMessage.getConversationId());

            conversation.isMessageRead(mMessage);

            if (mMessage instanceof IAudioMessage) {
                String path = ((IAudioMessage) mMessage).getAudioFile().getPath();
                // The local id plus the file path identify the clip, so playback is stopped only
                // when this message's own audio is playing and other audio keeps running.
                AudioPlayInfo info = new AudioPlayInfo(mMessage.getLocalMsgID(), path);
                if (MultiAudioPlayerHelper.isPlaying(info)) {
                    AudioRecordPlayer.stop();
                }
            }

            // 删除上传文件和记录
            if (mMessage instanceof IFileMessage && MessageUtils.isGroupMessage(mMessage)) {
                // Upload records are looked up by local message id; an empty id skips the lookup,
                // and no matching record means nothing to delete.
                String localMsgID = mMessage.getLocalMsgID();
                if (!TextUtils.isEmpty(localMsgID)) {
                    UploadDentry dentry = ChatFileSdk.getInstance()
                            .getUpload(2)
                            .getDbOperator().dbGetUploadDentryByMsgId(localMsgID);
                    if (null != dentry) {
                        ChatFileSdk.getInstance()
                                .getUpload(2)
                                .getDbOperator()
                                .dbDelete(dentry);
                    }
                }
            }
        } catch (Exception e) {
            Logger.e("MenuItemDelete", " delete error " + e.toString());
        }
    }

    @Override
    public boolean isEnable(ISDPMessage message) {
        // Search results never offer delete; unlike the other items, messages for which isBurn()
        // is true are allowed.
        if (null == message || message.isSearch()) {
            return false;
        }

        mMessage = message;
        return true;
    }

    @Override
    public boolean equals(Object o) {
        // Null or a different type falls back to Object.equals (false); any two MenuItemDelete
        // objects are equal.
        if (null == o || !(o instanceof MenuItemDelete)) {
            return super.equals(o);
        }
        return true;
    }

    @Override
    public int hashCode() {
        return this.getClass().getName().hashCode();
    }

}
