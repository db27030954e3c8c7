/*
 * Delivers batches of offline messages. Each parceled message is converted with the OFFLINE origin
 * and routed as received, after the completion manager is told completion is pending. When the
 * bundle reports no remaining messages, the batch's max inbox ID becomes the completion start
 * point. User info is then fetched for conversations with unread messages. A missing message list
 * instead triggers a batch fetch of partner read cursors.
 */
package nd.sdp.android.im.core.crossprocess.processor;

import android.content.Context;
import android.os.Bundle;

import com.nd.sdp.core.aidl.IArriveMessage;
import com.nd.sdp.core.aidl.SDPArriveMessage;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.core.crossprocess.notification.ArriveMessageProcessor;
import nd.sdp.android.im.core.im.conversation.ConversationDbOperator;
import nd.sdp.android.im.core.im.imCore.messageComplete.MessageCompleteManager;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.im.util.MessageRouter;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.enumConst.MessageOrigin;

public class OfflineMessageProcessor extends ArriveMessageProcessor {

    public OfflineMessageProcessor(Context pContext, int pCode) {
        super(pContext, pCode);
    }

    @Override
    public void procNotification(Bundle bundle) {
        if (bundle != null) {
            ArrayList<SDPArriveMessage> mListMsg = bundle.getParcelableArrayList("MSGES");
            // Both extras default to 0 when absent, so a bundle without "REMAIN_MSG_NUM" is
            // treated as the last batch.
            long mMaxInboxId = bundle.getLong("MAX_INBOX_ID", 0L);
            int mRemainMsgNum = bundle.getInt("REMAIN_MSG_NUM");

            deliverOfflineMessages(mListMsg, mMaxInboxId, mRemainMsgNum);
        }
    }

    /**
     * 处理离线消息
     */
    private void deliverOfflineMessages(ArrayList<SDPArriveMessage> pListMsg, long lMaxInboxId, int pRemainCount) {
        if (pListMsg == null) {
            // A null list only requests partner read cursors, with no completion or unread
            // handling.
            IMSDKInstanceHolder.INSTANCE.getConversationManager().getPartnerReadCursorBatch();
        } else {
            if (MessageCompleteManager.INSTANCE != null){
                // pendingComplete is called before any message of the batch is routed.
                MessageCompleteManager.INSTANCE.pendingComplete();
            }
            int size = pListMsg.size();
            for (int i = 0; i < size; ++i) {
                IArriveMessage arriveMessage = pListMsg.get(i);
                SDPMessageImpl message = castMessage(arriveMessage, MessageOrigin.OFFLINE);
                MessageRouter.onMessageReceived(message);
            }

            // 没有剩余的离线消息时，记录起始inbox id并处理有未读消息的会话
            if (pRemainCount == 0) {
                if (MessageCompleteManager.INSTANCE != null){
                    MessageCompleteManager.INSTANCE.setStartInboxId(lMaxInboxId);
                }

                List<String> conversationsWithUnreadMessage = ConversationDbOperator.getUnreadConversationIds();
                if (conversationsWithUnreadMessage != null && !conversationsWithUnreadMessage.isEmpty()) {
                    // The unread conversation IDs are passed to fetchUserInfo as an ArrayList, so
                    // user info is fetched only when at least one conversation has unread
                    // messages.
                    _IMManager.instance.getCoreOperator().fetchUserInfo((ArrayList<String>) conversationsWithUnreadMessage);
                }
            }
        }
    }

    /**
     * Declares this processor single-threaded to the base notification class.
     */
    @Override
    public boolean isSingleThread() {
        return true;
    }
}
