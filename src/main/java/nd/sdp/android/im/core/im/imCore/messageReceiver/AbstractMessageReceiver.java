/*
 * Runs the shared flow for one received message, while subclasses decide whether to skip it and
 * how to find its conversation. Database work is queued in DbActionExecutor under the message's
 * local id and executed as one batch, and dispatch to listeners happens only when that batch
 * succeeds. Messages dropped early are acknowledged through MessageRouter and return at once, and
 * every path returns true.
 */
package nd.sdp.android.im.core.im.imCore.messageReceiver;

import com.nd.smartcan.commons.util.logger.Logger;

import nd.sdp.android.im.core.im.MessageDispatcher;
import nd.sdp.android.im.core.im.conversation.ConversationImpl;
import nd.sdp.android.im.core.im.dbAction.DbActionExecutor;
import nd.sdp.android.im.core.im.dbAction.actions.DeleteMessageAction;
import nd.sdp.android.im.core.im.dbAction.actions.MessageCompleteAction;
import nd.sdp.android.im.core.im.dbAction.actions.MessageUpdateAction;
import nd.sdp.android.im.core.im.imCore.codec.manager.IMAckPoster;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.im.util.MessageRouter;
import nd.sdp.android.im.core.orm.message.MessageDbUtils;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.MessageStatus;

/**
 * 消息接收基础类
 * 定义新消息处理的基本流程
 */
public abstract class AbstractMessageReceiver implements MessageReceiver {
    /**
     * 是否应该跳过当前的消息处理
     * @param msg 新消息
     * @return true的时候跳过处理流程
     */
    protected abstract boolean shouldSkip(SDPMessageImpl msg);

    /**
     * 处理消息对应的conversation
     * @param msg 新消息
     * @return 消息对应的Conversation
     */
    protected abstract Conversation resolveConversation(SDPMessageImpl msg);

    /**
     * Order matters: skip check, conversation lookup, inbox action, abandon and echo checks, save
     * action, delete action, conversation notification, and then one executeAction call for all
     * queued actions.
     */
    @Override
    public boolean onReceive(SDPMessageImpl msg, Conversation conversation) {
        if(msg != null) {
            /**
             * 判断是否跳过该消息的处理
             */
            if (shouldSkip(msg)) {
                // Skipped messages are acknowledged but never saved or dispatched.
                MessageRouter.acknowledgeMessage(msg);
                return true;
            }

            if(conversation == null) {
                // Only used when the caller passes no conversation; subclasses may pool or
                // acknowledge the message themselves before returning null.
                conversation = resolveConversation(msg);

                if (conversation == null) {
                    // A null result is acknowledged here too, even when the subclass has already
                    // pooled or acknowledged the message.
                    MessageRouter.acknowledgeMessage(msg);
                    return true;
                }
            }

            String localMessageId = msg.getLocalMsgID();
            boolean isInbox = false;

            /**
             * 如果消息带有inbox消息id，则增加对应的数据库操作
             */
            long doneLogId = msg.getInboxMsgId();
            // A positive inbox id queues MessageCompleteAction first, so it commits in the same
            // batch as the message save.
            if (doneLogId > 0) {
                isInbox = true;
            }
            if(isInbox){
                MessageCompleteAction inboxDbAction = new MessageCompleteAction(msg);
                DbActionExecutor.INSTANCE.addAction(localMessageId, inboxDbAction);
            }

            /**
             * 落库的时候需要事务性地执行：1.消息落库 2.其他携带的数据操作
             * 消息落库要看当前消息是否需要落库。
             */

            if(msg.isSaveDb()) {
                //消息完整性检查, 需要放弃的消息在DbAction执行前排除
                String abandonQuery = AbandonQueryBuilder.buildQuery(msg);
                // The abandon check runs before the save is queued. On a hit, clear() drops every
                // pending action, including the inbox action queued above, and the message is
                // acknowledged and not stored.
                boolean logAbandonMessages = MessageDbUtils.logAbandonedMessages(abandonQuery);
                if (logAbandonMessages) {
                    Logger.w("abandon message",
                            "[message msgId =" + msg.getMsgId() + ",replaceId = " + msg.getReplaceId() + ",time =" + msg.getTime() + "]");

                    MessageRouter.acknowledgeMessage(msg);
                    DbActionExecutor.INSTANCE.clear();
                    return true;
                }

                // An own message with platform type 3 and a positive msgSeq that matches a stored
                // row is treated as an echo of a local send. A sending or failed row takes the
                // server time and msgId and is marked successful, and the incoming copy is removed
                // from the cache. In every case the incoming copy itself is never stored.
                if (msg.isFromSelf() && msg.getPlatformType() == 3 && msg.getMsgSeq() > 0) {
                    SDPMessageImpl local = MessageDbUtils.getMessageByMsgSeq(msg.getConversationId(), msg.getMsgSeq());
                    if (local != null) {
                        MessageStatus status = local.getStatus();
                        if(status == MessageStatus.SEND_SENDING || status == MessageStatus.SEND_FAIL) {
                            local.setStatus(MessageStatus.SEND_SUCCESS);
                            local.setTime(msg.getTime());
                            local.setMsgId(msg.getMsgId());

                            MessageDbUtils.saveMessage(local);
                            MessageDispatcher.instance.onMessageSend(local, conversation);
                            _IMManager.instance.getCache().removeMessage(msg);
                        }

                        MessageRouter.acknowledgeMessage(msg);
                        DbActionExecutor.INSTANCE.clear();
                        return true;
                    }
                }

                //开始增加消息落库
                MessageUpdateAction messageUpdateAction = new MessageUpdateAction(msg);
                // Queued under the same local id as the inbox action, so both run in one
                // executeAction call.
                DbActionExecutor.INSTANCE.addAction(localMessageId, messageUpdateAction);
            }

            // Non-burn media whose burn flag is off also queues a DeleteMessageAction in the same
            // batch.
            if (MessageRouter.isNonBurnMedia(msg)) {
                if (!msg.isBurn()) { // 检查是否阅后即焚
                    DeleteMessageAction pictureKeyDbAction = new DeleteMessageAction(msg);
                    DbActionExecutor.INSTANCE.addAction(localMessageId, pictureKeyDbAction);
                }
            }

            ((ConversationImpl) conversation).onMessageArrived(msg);

            // Listeners hear about the message only when the batch succeeds, but the ack is posted
            // either way.
            if(DbActionExecutor.INSTANCE.executeAction(localMessageId)) {
                MessageDispatcher.instance.onMessageReceived(msg, conversation);
            }
            IMAckPoster.INSTANCE.ackMessage(msg);
        }
        return true;
    }
}
