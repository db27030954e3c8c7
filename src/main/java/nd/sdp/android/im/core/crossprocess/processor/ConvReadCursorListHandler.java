/*
 * Applies read cursors to local data. procNotification pulls the cursor list from the Bundle and
 * hands it to applyReadCursors. For each cursor, that method marks messages read in the database
 * relative to the last-read ID, refreshes the unread count of a loaded conversation and, for
 * groups, trims @-me entries. It asks the UI to refresh once at the end if any loaded conversation
 * was touched.
 */
package nd.sdp.android.im.core.crossprocess.processor;

import android.content.Context;
import android.os.Bundle;

import com.nd.sdp.core.aidl.ConvReadCursor;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.core.crossprocess.notification.BaseNotificationProcessor;
import nd.sdp.android.im.core.im.MessageDispatcher;
import nd.sdp.android.im.core.im.conversation.ConversationImpl;
import nd.sdp.android.im.core.im.conversation.GroupConversation;
import nd.sdp.android.im.core.orm.message.MessageDbUtils;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.conversation.Conversation;

/**
 * 会话已读Cursor列表更新处理器<br/>
 */
public class ConvReadCursorListHandler extends BaseNotificationProcessor {
    /**
     * 构造器<br/>
     * 消息通知广播 处理器构造器<br/>
     *
     * @param pContext Service Context
     * @param pCode    服务端请求码
     */
    public ConvReadCursorListHandler(Context pContext, int pCode) {
        super(pContext, pCode);
    }

    /**
     * 处理会话已读Cursor列表<br/>
     *
     * @param bundle 传入的数据包
     */
    @Override
    public void procNotification(Bundle bundle) {
        if (bundle != null) {
            ArrayList<ConvReadCursor> listCursor = bundle.getParcelableArrayList("CURSORS");
            applyReadCursors(listCursor);
        }
    }

    /**
     * 应用会话已读cursor，将数据写入数据库<br/>
     *
     * @param cursors 会话已读Cursor列表
     */
    public void applyReadCursors(List<ConvReadCursor> cursors) {
        // applyReadCursors is public, so it guards null and empty input itself instead of relying
        // on procNotification.
        if (cursors == null || cursors.isEmpty()) {
            return;
        }

        boolean isChanged = false;
        for (ConvReadCursor cursor : cursors) {
            // The database write runs for every cursor, even when the conversation is not loaded
            // in memory, so stored messages are updated either way.
            MessageDbUtils.markReadBeforeMsgId(cursor.conversationId, cursor.lastReadMsgId, null);
            Conversation conversation =
                    _IMManager.instance.getConversation(cursor.conversationId);
            // Refreshing comes after markReadBeforeMsgId, so the conversation is updated only once
            // the stored read state has changed.
            if (conversation != null) {
                ((ConversationImpl) conversation).refreshUnreadCount();
                if (conversation instanceof GroupConversation) {
                    ((GroupConversation) conversation).removeAtMeUpTo(cursor.lastReadMsgId);
                }
                // Only cursors with a loaded conversation set the flag; for example, three cursors
                // of which one matches still give a single refresh.
                isChanged = true;
            }

        }

        //通知列表刷新
        if (isChanged) {
            // One UI refresh per batch rather than one per cursor.
            MessageDispatcher.instance.dispatchRefreshUIMessage();
        }
    }
}
