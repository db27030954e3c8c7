/*
 * Delivers receipt summaries to group conversations. procNotification reads the conversation ID
 * from CONV_ID and the summary list from RECEIPT_SUMMARIES, then looks the conversation up in
 * ConversationManager. The whole list goes to the conversation only when it is a
 * GroupConversation. Empty lists and unknown or non-group conversations are ignored.
 */
package nd.sdp.android.im.core.crossprocess.processor;

import android.content.Context;
import android.os.Bundle;

import com.nd.sdp.core.aidl.ReceiptSummary;

import java.util.List;

import nd.sdp.android.im.core.crossprocess.notification.BaseNotificationProcessor;
import nd.sdp.android.im.core.im.conversation.ConversationImpl;
import nd.sdp.android.im.core.im.conversation.ConversationManager;
import nd.sdp.android.im.core.im.conversation.GroupConversation;
import nd.sdp.android.im.core.utils.CollectionUtils;

/**
 * 回执摘要通知处理器<br/>
 * 专门处理会话(确切说群会话)的回执摘要消息<br/>
 */
public class ReceiptSummaryHandler extends BaseNotificationProcessor {
    /**
     * 构造函数<br/>
     *
     * @param context Service Context
     * @param code    服务端请求码
     */
    public ReceiptSummaryHandler(Context context, int code) {
        super(context, code);
    }

    /**
     * 处理回执摘要包含的会话Id与摘要信息<br/>
     *
     * @param bundle 传入的数据包
     */
    @Override
    public void procNotification(Bundle bundle) {
        if (bundle != null) {

            String convIdString = bundle.getString("CONV_ID");
            @SuppressWarnings("unchecked")
            //noinspection unchecked
            List<ReceiptSummary> summaries = bundle.getParcelableArrayList("RECEIPT_SUMMARIES");
            if (!CollectionUtils.isEmpty(summaries)) {
                String conversationId = bundle.getString("CONV_ID");
                // The cast to ConversationImpl assumes ConversationManager returns that type for
                // any ID it knows; a null result passes through the cast unchanged.
                ConversationImpl conversation = (ConversationImpl) ConversationManager.INSTANCE.getConversation(conversationId);
                // Summaries for a conversation that is not in the manager are discarded, not
                // queued for later.
                if (conversation != null && conversation instanceof GroupConversation) {
                    ((GroupConversation) conversation).onReceiptSummaries(summaries);
                }
            }
        }
    }
}
