/*
 * Handles the reply to a conversation message fetch, publishing it as one sync result through the
 * history message subject. The bundle carries a conversation ID and a list of parceled messages,
 * which are rebuilt into SDK message objects. They are then filtered by recall, burn, build
 * failure and message kind, and deduplicated by replace ID. System messages must also pass their
 * business processor. The result's sequence range spans every message ID seen, skipped ones
 * included. Once the conversation is found, an empty or missing list still publishes a result
 * whose messages are null.
 */
package nd.sdp.android.im.core.crossprocess.processor;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.nd.sdp.core.aidl.IConvMessage;
import com.nd.sdp.core.aidl.SDPConvMessage;
import com.nd.smartcan.commons.util.logger.Logger;

import java.util.ArrayList;

import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.core.crossprocess.notification.BaseNotificationProcessor;
import nd.sdp.android.im.core.im.conversation.ConversationImpl;
import nd.sdp.android.im.core.im.imCore.businessProcessor.BusinessProcessor;
import nd.sdp.android.im.core.im.imCore.businessProcessor.BusinessProcessorFactory;
import nd.sdp.android.im.core.im.util2.MessageBuilder;
import nd.sdp.android.im.core.im.messageImpl.ControlMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.ModuleEventMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.SyncMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.SystemMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.TelMessageImpl;
import nd.sdp.android.im.core.im.publishSubject.GetHistoryMessagePublishSubject;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.ControlType;
import nd.sdp.android.im.sdk.im.enumConst.MessageStatus;
import nd.sdp.android.im.sdk.im.enumConst.SystemNotify;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理会话消息拉取回执
 */
public class ConvMessageResponseProcessor extends BaseNotificationProcessor {
    public ConvMessageResponseProcessor(Context pContext, int pCode) {
        super(pContext, pCode);
    }

    @Override
    public void procNotification(Bundle bundle) {
        if (bundle != null) {
            String strConvID = bundle.getString("CONV_ID");
            // A missing "MSGES" key gives null here, which handleConvMessages treats the same as
            // an empty list.
            ArrayList<SDPConvMessage> mListMsg = bundle.getParcelableArrayList("MSGES");

            handleConvMessages(strConvID, mListMsg);
        }
    }


    /**
     * Declares this processor single-threaded to the base notification class.
     */
    @Override
    public boolean isSingleThread() {
        return true;
    }

    public void handleConvMessages(String conversationId, ArrayList<SDPConvMessage> messages ){
        // Without a matching conversation nothing is published at all, not even an empty result.
        ConversationImpl conv = (ConversationImpl) IMSDKInstanceHolder.INSTANCE.getConversationManager().getConversation(conversationId);
        if (conv == null) {
            Logger.e("chatLog", "onGetConvMessageResponse can't find conversation:" + conversationId);
            return;
        }
        // An empty reply still publishes a result with null messages and no sequence range, so
        // subscribers get an answer for this conversation.
        if (messages == null || messages.isEmpty()) {
            Logger.e("chatLog", "onGetConvMessageResponse success but no data response:" + conversationId);
            Conversation.ConversationSyncResult result = new Conversation.ConversationSyncResult();
            result.messages = null;
            result.conversationId = conversationId;
            GetHistoryMessagePublishSubject.INSTANCE.onGetHistoryMessageResult(result);
            return;
        }

        ArrayList<ISDPMessage> appMessageList = new ArrayList<>();
        long lConvMsgID;
        String strContent;
        String pFrom;
        // The start values make the first message set both bounds; for example IDs 12, 10, 15 end
        // with max 15 and min 10.
        long lMaxMsgId = -1;
        long lMinMsgId = Long.MAX_VALUE;
        long lMsgTime;
        SDPMessageImpl msg;
        // The conversation's unread count is read once and passed as the last argument of
        // buildMessage for every message in the batch.
        int type = conv.getUnreadCount();
        for (IConvMessage message : messages) {
            lConvMsgID = message.getConvMsgID();
            lMsgTime = message.getMsgTime();
            pFrom = message.getSendUid();
            strContent = message.getContent();
            // The range is updated before any filtering, so recalled, unbuildable or dropped
            // messages still widen startSeq and endSeq.
            lMaxMsgId = (lConvMsgID > lMaxMsgId) ? lConvMsgID : lMaxMsgId;
            lMinMsgId = (lConvMsgID < lMinMsgId) ? lConvMsgID : lMinMsgId;
            if (message.isRecall()) {
                continue;
            }
            // A null result means the content could not be built into a message, and it is
            // skipped.
            msg = MessageBuilder.buildMessage(strContent, pFrom, lConvMsgID, lMsgTime, 0L, conversationId, false, type);
            if (msg == null) {
                continue;
            }
            if (msg.isBurn()) {
                continue;
            }
            // Control messages are kept only when their control type is null or must show in the
            // conversation list. TelMessageImpl, SyncMessageImpl and ModuleEventMessageImpl
            // instances are always dropped.
            if (msg instanceof ControlMessageImpl) {
                ControlType controlType = ((ControlMessageImpl) msg).getControlType();
                if (controlType != null && !controlType.isNeedShowInConversationList()) {
                    continue;
                }
            } else if (msg instanceof TelMessageImpl
                    || msg instanceof SyncMessageImpl
                    || msg instanceof ModuleEventMessageImpl) {
                continue;
            } else if (msg instanceof SystemMessageImpl) {
                // A system message is kept only when all of these hold: it has a notify type, a
                // business processor exists for that type, its raw content parses as JSON, and
                // handleSystemNotify returns true. The notify handler therefore runs here as part
                // of the fetch.
                SystemMessageImpl pMessage = (SystemMessageImpl) msg;
                SystemNotify pSystemType = pMessage.getSystemNotify();
                if (pSystemType == null) {
                    continue;
                }

                BusinessProcessor pProcessor = BusinessProcessorFactory.instance.getBusinessProcessor(pSystemType);
                if (pProcessor == null) {
                    continue;
                }
                JSONObject jsonContent;
                try {
                    jsonContent = new JSONObject(pMessage.getRawMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.e("chatLog", "system message content is not a json:" + pMessage.getRawMessage());
                    continue;
                }
                if (!pProcessor.handleSystemNotify(pSystemType, jsonContent)) {
                    continue;
                }
            }

            msg.setIsSearch();
            String pReplaceId = msg.getReplaceId();
            // If an earlier kept message has the same replace ID, only the one with the larger
            // message ID stays. For example, IDs 20 then 25 leave 25, and 25 then 20 also keep 25.
            // Messages with an empty replace ID never match.
            ISDPMessage pReplaceMessage = findReplaceableMessage(pReplaceId, appMessageList);
            if (pReplaceMessage != null) {
                // 如果替换消息不比已经记录的消息新，略过
                if (msg.getMsgId() > pReplaceMessage.getMsgId()) {
                    appMessageList.remove(pReplaceMessage);
                } else {
                    continue;
                }
            }

            // Every message that reaches the list is marked RECEIVED.
            msg.setStatus(MessageStatus.RECEIVED);
            appMessageList.add(msg);
        }

        Conversation.ConversationSyncResult result = new Conversation.ConversationSyncResult();
        // startSeq takes the largest message ID and endSeq the smallest, so the range runs from
        // newest to oldest.
        result.startSeq = lMaxMsgId;
        result.endSeq = lMinMsgId;
        result.messages = appMessageList;
        result.conversationId = conversationId;
        GetHistoryMessagePublishSubject.INSTANCE.onGetHistoryMessageResult(result);
    }

    /**
     * 查询可以被替换的消息。
     */
    private ISDPMessage findReplaceableMessage(String pReplaceId, ArrayList<ISDPMessage> pTargetList) {
        // Returns null for a null or empty list or an empty replace ID. Because the caller keeps
        // at most one entry per non-empty replace ID, the first match found is the only one.
        if (pTargetList == null || pTargetList.isEmpty() || TextUtils.isEmpty(pReplaceId)) {
            return null;
        }

        for (ISDPMessage msg : pTargetList) {
            if (pReplaceId.equals(msg.getReplaceId())) {
                return msg;
            }
        }
        return null;
    }
}
