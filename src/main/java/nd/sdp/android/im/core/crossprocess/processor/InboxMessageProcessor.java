/*
 * Handles a batch of inbox messages fetched during message completion. Each parceled message is
 * converted with the COMPLETE origin and routed as a received message. The smallest inbox ID in
 * the batch, with its time, is then handed to the completion manager so completion can continue
 * from there. A missing list still lets completion continue, with sentinel values.
 */
package nd.sdp.android.im.core.crossprocess.processor;

import android.content.Context;
import android.os.Bundle;

import com.nd.sdp.core.aidl.IArriveMessage;
import com.nd.sdp.core.aidl.SDPArriveMessage;
import com.nd.smartcan.commons.util.logger.Logger;

import java.util.ArrayList;

import nd.sdp.android.im.core.crossprocess.notification.ArriveMessageProcessor;
import nd.sdp.android.im.core.im.imCore.messageComplete.MessageCompleteManager;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.im.util.MessageRouter;
import nd.sdp.android.im.sdk.im.enumConst.MessageOrigin;

public class InboxMessageProcessor extends ArriveMessageProcessor {
    public InboxMessageProcessor(Context pContext, int pCode) {
        super(pContext, pCode);
    }

    @Override
    public void procNotification(Bundle bundle) {
        if (bundle != null) {
            ArrayList<SDPArriveMessage> mListMsg = bundle.getParcelableArrayList("MSGES");

            handleInboxMessages(mListMsg);
        }
    }

    /**
     * 处理inbox消息
     */
    public void handleInboxMessages(ArrayList<SDPArriveMessage> pListMsg) {
        // A null list, as from a missing "MSGES" key, continues completion with Long.MAX_VALUE and
        // time 0.
        if (pListMsg == null) {
            MessageCompleteManager.INSTANCE.continueCompleteMessages(Long.MAX_VALUE, 0);
        } else {
            IArriveMessage arriveMessage;
            SDPMessageImpl message;
            int size = pListMsg.size();
            // Tracks the smallest inbox ID together with its own time. For example, IDs 30 at time
            // 500, 28 at 480 and 29 at 490 give 28 and 480. An empty list leaves Long.MAX_VALUE
            // and 0, the same as the null case.
            long minInboxId = Long.MAX_VALUE;
            long minMsgTime = 0;
            Logger.d("messageComplete", "onGetInboxMsgResponse:"+size);
            for (int i = 0; i < size; i++) {
                arriveMessage = pListMsg.get(i);
                long inbox_msgId = arriveMessage.getInboxMsgId();
                long msgTime = arriveMessage.getTime();
                if (minInboxId > inbox_msgId) {
                    minInboxId = inbox_msgId;
                    minMsgTime = msgTime;
                }
                // Messages that castMessage cannot convert are not routed, but their IDs still
                // count toward the minimum above.
                message = castMessage(arriveMessage, MessageOrigin.COMPLETE);
                if (message != null) {
                    MessageRouter.onMessageReceived(message);
                }
            }
            MessageCompleteManager.INSTANCE.continueCompleteMessages(minInboxId, minMsgTime);
        }
    }

}
