package nd.sdp.android.im.core.im.conversation.handler;

import com.nd.smartcan.commons.util.logger.Logger;

import nd.sdp.android.im.core.im.MessageDispatcher;
import nd.sdp.android.im.core.im.conversation.ConversationExt_At;
import nd.sdp.android.im.core.im.conversation.ConversationImpl;
import nd.sdp.android.im.core.im.conversation.callback.MessageFilter2;
import nd.sdp.android.im.core.im.dbAction.DbActionExecutor;
import nd.sdp.android.im.core.im.dbAction.actions.ConversationUpdateAction;
import nd.sdp.android.im.core.im.dbAction.actions.MessageUpdateAction;
import nd.sdp.android.im.core.im.dbAction.actions.SaveMessageAction;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.im.util.MessageRouter;
import nd.sdp.android.im.core.orm.message.MessageDbUtils;
import nd.sdp.android.im.sdk.im.conversation.AtMeConversation;
import nd.sdp.android.im.sdk.im.enumConst.RecallFlag;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理收到的撤回消息
 */
public class RecallReceivedProcessor implements MessageFilter2 {
    static final String TAG = "conversation";


    @Override
    public boolean matches(ISDPMessage pMessage, ConversationImpl pConversation) {
        // Returns true for any non-null message and conversation, including parse failures and
        // when no stored message matches msg_time.
        boolean matched = true;
        if (pMessage != null && pConversation != null) {
            try {
                JSONObject obj = new JSONObject(pMessage.getRawMessage());
                // A missing msg_time becomes 0. The recalled message is found by that time within
                // this conversation.
                long msgTime = obj.optLong("msg_time");
                SDPMessageImpl msgToRecall = MessageDbUtils.getMessageByTime(pConversation.getDraft(), msgTime);
                if (msgToRecall !=null) {
                    //将消息标记成撤回，通知业务方修改，不管之前是哪种类型的
                    msgToRecall.setRecallFlag(RecallFlag.RECALL_RECEIVED.getValue());
                    // Only an unread message changes the conversation's unread count and @ state.
                    // It is then marked read before the message update below is built.
                    if(!msgToRecall.isRead()) {
                        //如果之前未读，则需要重新修该会话的未读数量
                        pConversation.getBean().addUnreadCount(-1);
                        ConversationUpdateAction action = new ConversationUpdateAction(pConversation, false);
                        // Database actions are queued under the incoming recall's local id, not
                        // under the recalled message's id.
                        DbActionExecutor.INSTANCE.addAction(pMessage.getLocalMsgID(), action);
                        msgToRecall.setRead(true);

                        //如果已有@状态，去掉@状态
                        AtMeConversation atConversation = pConversation.getExtension(AtMeConversation.class);
                        if(atConversation != null && atConversation.isValid()){
                            ((ConversationExt_At)atConversation).removeAtMessage(msgToRecall);
                        }
                    }
                    //修改消息的数据库的消息
                    MessageUpdateAction updateAction = new MessageUpdateAction(msgToRecall);
                    // Queued after the read and recall flags are set, so the stored message
                    // carries both changes.
                    DbActionExecutor.INSTANCE.addAction(pMessage.getLocalMsgID(), updateAction);

                    //需要重新保存消息
                    if (MessageRouter.isNonBurnMedia(msgToRecall)) {
                        // Non-burn media messages are also queued for a full save, keyed like the
                        // other actions.
                        SaveMessageAction burnAction = new SaveMessageAction(msgToRecall);
                        DbActionExecutor.INSTANCE.addAction(pMessage.getLocalMsgID(), burnAction);
                    }
                    //修改会话中的updateLastMessage
                    pConversation.setLastMessage(msgToRecall);
                    // 通过MessageDispatcher通知UI的会话消息变化
                    MessageDispatcher.instance.onMessageRecalled(msgToRecall);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // On a parse failure nothing is changed or queued, yet the method still returns
                // true.
                Logger.w(TAG, "RecallMessageProcessor error:" + e.getMessage());
            }
        }else {
            matched = false;
        }
        return matched;
    }
}
