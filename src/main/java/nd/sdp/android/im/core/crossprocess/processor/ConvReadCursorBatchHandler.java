/*
 * Applies a batch of partner read cursors to point-to-point conversations. procNotification reads
 * the cursor list from the Bundle and looks up each cursor's conversation through the SDK's
 * conversation manager. Each P2PConversation found receives the last-read message ID and time.
 * Cursors for unknown or non-P2P conversations are skipped one by one, so the rest of the batch is
 * still applied.
 */
package nd.sdp.android.im.core.crossprocess.processor;

import android.content.Context;
import android.os.Bundle;

import com.nd.sdp.core.aidl.ConvReadCursor;

import java.util.List;

import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.core.crossprocess.notification.BaseNotificationProcessor;
import nd.sdp.android.im.core.im.conversation.ConversationImpl;
import nd.sdp.android.im.core.im.conversation.P2PConversation;
import nd.sdp.android.im.core.utils.CollectionUtils;

/**
 * 会话已读Cursor批更新处理器<br/>
 * 会话cursor包含这个会话中已读的最后一条消息mid以及更新时间<br/>
 */
public class ConvReadCursorBatchHandler extends BaseNotificationProcessor {
    /**
     * 构造器<br/>
     * 消息通知广播 处理器构造器<br/>
     *
     * @param context
     * @param code
     */
    public ConvReadCursorBatchHandler(Context context, int code) {
        super(context, code);
    }


    /**
     * 处理会话已读Cursor批量更新<br/>
     *
     * @param bundle 传入的数据包
     */
    @Override
    public void procNotification(Bundle bundle) {
        if (bundle != null) {
            List<ConvReadCursor> convReadCursors = bundle.getParcelableArrayList("PARTNER_READ_CURSOR_BATCH");
            // Nothing happens when CollectionUtils reports the list empty.
            if (!CollectionUtils.isEmpty(convReadCursors)) {
                for (ConvReadCursor cursor : convReadCursors) {
                    // The cast to ConversationImpl comes before the type check, so it assumes the
                    // manager returns only ConversationImpl instances or null.
                    ConversationImpl conversation = (ConversationImpl)
                            IMSDKInstanceHolder.INSTANCE.getConversationManager().getConversation(cursor.conversationId);
                    if (conversation != null && conversation instanceof P2PConversation) {
                        P2PConversation p2PConversation = (P2PConversation) conversation;
                        // Each cursor updates its conversation independently; the loop starts no
                        // UI refresh of its own.
                        p2PConversation.onReceiptUpdate(cursor.lastReadMsgId, cursor.time);
                    }
                }
            }

        }
    }
}
