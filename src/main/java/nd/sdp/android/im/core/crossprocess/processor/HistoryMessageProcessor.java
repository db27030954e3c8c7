/*
 * Answers a history message notification by publishing an empty sync result for the conversation
 * named under "CONV_ID".
 */
package nd.sdp.android.im.core.crossprocess.processor;

import android.content.Context;
import android.os.Bundle;

import nd.sdp.android.im.core.crossprocess.notification.BaseNotificationProcessor;
import nd.sdp.android.im.core.im.publishSubject.GetHistoryMessagePublishSubject;
import nd.sdp.android.im.sdk.im.conversation.Conversation;

public class HistoryMessageProcessor extends BaseNotificationProcessor {
    public HistoryMessageProcessor(Context pContext, int pCode) {
        super(pContext, pCode);
    }

    @Override
    public void procNotification(Bundle bundle) {
        // A null bundle publishes nothing.
        if (bundle != null) {
            String strConvID = bundle.getString("CONV_ID");
            long lConvMsgID = bundle.getLong("CONV_MSG_ID");
            int nLimit = bundle.getInt("LIMIT");

            // 向上层返回不含消息的历史消息结果
            publishHistoryResult(strConvID, lConvMsgID, nLimit);
        }
    }

    /**
     * Only conversationId reaches the result. Its messages are null and its sequence fields keep
     * their default values.
     */
    public void publishHistoryResult(String conversationId, long msgId, int nLimit) {
        Conversation.ConversationSyncResult result = new Conversation.ConversationSyncResult();
        result.messages = null;
        result.conversationId = conversationId;
        GetHistoryMessagePublishSubject.INSTANCE.onGetHistoryMessageResult(result);
    }
}
