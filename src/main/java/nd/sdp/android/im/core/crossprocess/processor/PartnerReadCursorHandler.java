/*
 * Applies a single partner read cursor. procNotification reads one ConvReadCursor from
 * PARTNER_READ_CURSOR and finds its conversation through the SDK conversation manager. If that
 * conversation is a P2PConversation, it receives the last-read message ID and time. This is the
 * one-cursor counterpart of ConvReadCursorBatchHandler.
 */
package nd.sdp.android.im.core.crossprocess.processor;

import android.content.Context;
import android.os.Bundle;

import com.nd.sdp.core.aidl.ConvReadCursor;

import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.core.crossprocess.notification.BaseNotificationProcessor;
import nd.sdp.android.im.core.im.conversation.P2PConversation;
import nd.sdp.android.im.sdk.im.conversation.Conversation;

/**
 * 会话已读Cursor更新处理器<br/>
 * 会话cursor包含这个会话中已读的最后一条消息mid以及更新时间<br/>
 * 按传送的最新的Cursor更新点对点会话
 */
public class PartnerReadCursorHandler extends BaseNotificationProcessor {
    /**
     * 构造器<br/>
     *
     * @param pContext Service Context
     * @param pCode    服务端请求码
     */
    public PartnerReadCursorHandler(Context pContext, int pCode) {
        super(pContext, pCode);
    }

    /**
     * 处理对方已读Cursor消息<br/>
     *
     * @param bundle 传入的数据包
     */
    @Override
    public void procNotification(Bundle bundle) {

        if (bundle != null) {
            ConvReadCursor convReadCursor = bundle.getParcelable("PARTNER_READ_CURSOR");
            String conversationId = convReadCursor.conversationId;
            // The lookup goes through IMSDKInstanceHolder, the same path the batch handler uses,
            // so both handlers resolve conversations the same way.
            Conversation conversation =
                    IMSDKInstanceHolder.INSTANCE.getConversationManager().getConversation(conversationId);
            //当前会话不存在，考虑丢弃
            if (conversation != null && conversation instanceof P2PConversation) {
                P2PConversation p2PConversation = (P2PConversation) conversation;
                // Cursors for missing or non-P2P conversations are dropped, following the same
                // per-cursor rule as the batch handler.
                p2PConversation.onReceiptUpdate(convReadCursor.lastReadMsgId, convReadCursor.time);
            }
        }
    }
}
