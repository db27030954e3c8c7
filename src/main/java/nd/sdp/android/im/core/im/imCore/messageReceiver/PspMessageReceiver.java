/*
 * Handles public-account messages. shouldSkip intercepts offline messages whose conversation has
 * no stored official account: they are acknowledged if public-account sync is ready, otherwise
 * pooled, and skipped either way. resolveConversation refuses own messages and builds a P2P
 * conversation from the stored account's uri when one exists. With no stored account it creates a
 * conversation with the sender for online messages, first asking for account info when the sender
 * is cached. Otherwise it acknowledges or pools the message.
 */
package nd.sdp.android.im.core.im.imCore.messageReceiver;

import com.nd.smartcan.commons.util.logger.Logger;

import nd.sdp.android.im.contact.psp.MyOfficialAccounts;
import nd.sdp.android.im.contact.psp.bean.OfficialAccountDetail;
import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.core.agent.AgentUser;
import nd.sdp.android.im.core.agent.AgentUserCache;
import nd.sdp.android.im.core.im.conversation.ConversationImpl;
import nd.sdp.android.im.core.im.conversation.callback.ConversationBatchHandler;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.im.messagePool.UnknownContactProcessor;
import nd.sdp.android.im.core.im.util.MessageRouter;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;
import nd.sdp.android.im.sdk.im.enumConst.MessageOrigin;

public class PspMessageReceiver extends AbstractMessageReceiver {
    @Override
    protected boolean shouldSkip(SDPMessageImpl msg) {
        // Online messages, and offline ones whose account is stored, are never skipped.
        boolean should = false;
        if(msg != null) {
            if(msg.getMessageOrigin() != MessageOrigin.ONLINE) {
                /**
                 * 非在线消息，本地没有会话对应的公众号时：
                 *      同步处于ready状态, 则直接确认
                 *      否则将这条数据加入到未知消息池，等待处理
                 */
                OfficialAccountDetail officialAccountDetail =
                        MyOfficialAccounts.INSTANCE.dbGetOfficialAccountByConvID(msg.getConversationId());
                if(officialAccountDetail == null){
                    /**
                     * 判断公众号同步是否处于READY状态
                     */
                    ConversationBatchHandler pspSyncHandler = IMSDKInstanceHolder.INSTANCE
                            .getConversationSynchronizeFactory().getHandler(MessageEntity.PUBLIC_NUMBER);
                    if(pspSyncHandler != null && pspSyncHandler.isReady()){
                        MessageRouter.acknowledgeMessage(msg);
                    }else{
                        IMSDKInstanceHolder.INSTANCE.getUnknownMessagePool().add(msg);
                    }
                    // True even when the message was pooled, and onReceive then acknowledges the
                    // skipped message as well.
                    should = true;
                }

            }
        }
        return should;
    }

    @Override
    protected Conversation resolveConversation(SDPMessageImpl msg) {
        ConversationImpl conversation = null;
        if(msg != null) {

            /**
             * psp推送的消息可能是自己发出的，
             * 如果msg的sender为自己，则不创建会话。
             */
            if(msg.isFromSelf()){
                //if P2PConversation is null, msg will be lost, Should acknowledge it
                Logger.e("fetalError", "received a psp message from self but had no local conversation");
                // Returns null after acknowledging, and onReceive acknowledges the message once
                // more.
                MessageRouter.acknowledgeMessage(msg);
            }else {
                String senderUid = msg.getSender();
                String conversationId = msg.getConversationId();

                /**
                 * 根据conversationId查找本地公众号
                 * (1) 命中则用公众号的uri创建会话
                 * (2) 未命中则根据消息来源处理
                 */
                OfficialAccountDetail officialAccountDetail =
                        MyOfficialAccounts.INSTANCE.dbGetOfficialAccountByConvID(msg.getConversationId());
                if(officialAccountDetail != null){
                    conversation = IMSDKInstanceHolder.INSTANCE.getConversationManager().
                            createNewConversation(conversationId, officialAccountDetail.getUri() + "", EntityGroupType.P2P);
                }else {

                    if (msg.getMessageOrigin() == MessageOrigin.ONLINE) {
                        // The info request only happens when the sender is found in
                        // AgentUserCache, but the conversation is created either way.
                        AgentUser pspUser = AgentUserCache.getAgentUser(senderUid);
                        if (pspUser != null) {
                            /**
                             * 请求公众号信息
                             */
                            UnknownContactProcessor.INSTANCE.doRequestPspInfo(pspUser.getAgent());
                        }
                        conversation = IMSDKInstanceHolder.INSTANCE.getConversationManager().
                                createNewConversation(conversationId, senderUid, EntityGroupType.P2P);
                    } else {
                        /**
                         * 判断公众号同步是否处于READY状态
                         */
                        ConversationBatchHandler pspSyncHandler = IMSDKInstanceHolder.INSTANCE
                                .getConversationSynchronizeFactory().getHandler(MessageEntity.PUBLIC_NUMBER);
                        // A missing sync handler counts as not ready, so the message goes to the
                        // unknown-message pool.
                        if (pspSyncHandler != null && pspSyncHandler.isReady()) {
                            MessageRouter.acknowledgeMessage(msg);
                        } else {
                            IMSDKInstanceHolder.INSTANCE.getUnknownMessagePool().add(msg);
                        }
                    }
                }
            }
        }
        return conversation;
    }
}
