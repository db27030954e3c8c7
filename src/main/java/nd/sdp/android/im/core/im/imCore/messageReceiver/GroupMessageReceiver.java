/*
 * Handles group-conversation messages: the group rule of MessageFilter decides skipping, and the
 * conversation must map to a group in the user's own group list. A known group gets a conversation
 * created from its convid and gid when none exists. For an unknown group the message is queued in
 * the unknown-message pool, or acknowledged when it is offline and group sync is ready, and null
 * is returned.
 */
package nd.sdp.android.im.core.im.imCore.messageReceiver;

import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.core.im.conversation.callback.ConversationBatchHandler;
import nd.sdp.android.im.core.im.messagePool.UnknownMessagePool;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.policy.messageFilter.MessageFilter;
import nd.sdp.android.im.core.im.util.MessageRouter;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.group.Group;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;
import nd.sdp.android.im.sdk.im.enumConst.MessageOrigin;

/**
 * 讨论组消息接收处理
 */
public class GroupMessageReceiver extends AbstractMessageReceiver {
    /**
     * Skips what the group rule of MessageFilter rejects. Unknown groups are handled in resolveConversation.
     */
    @Override
    protected boolean shouldSkip(SDPMessageImpl msg) {
        return !MessageFilter.instance.filterMessage(MessageEntity.GROUP, msg);
    }

    /**
     * Returns null whenever the group is not in my groups, even if a local conversation exists, so
     * onReceive acknowledges without saving.
     */
    @Override
    protected Conversation resolveConversation(SDPMessageImpl msg) {
        Conversation conversation = null;
        if(msg != null) {
            String conversationId = msg.getConversationId();
            conversation = IMSDKInstanceHolder.INSTANCE.getConversationManager().getConversation(conversationId);

            // The sync handler and the pool are fetched before the branches, though only the
            // unknown-group paths use them.
            ConversationBatchHandler currentHandler = IMSDKInstanceHolder.INSTANCE
                    .getConversationSynchronizeFactory().getHandler(MessageEntity.GROUP);
            UnknownMessagePool messagePool = IMSDKInstanceHolder
                    .INSTANCE.getUnknownMessagePool();

            if (conversation == null) {
                Group group = _IMManager.instance.getMyGroups().getGroupByConversationId(conversationId);
                if(group != null){
                    // The gid is turned into a string to serve as the conversation's target.
                    conversation = IMSDKInstanceHolder.INSTANCE.getConversationManager()
                            .createNewConversation(group.getConvid(), group.getGid() + "", EntityGroupType.GROUP);
                }else{
                    // Online messages for an unknown group are always pooled, whatever the sync
                    // state.
                    if(msg.getMessageOrigin() == MessageOrigin.ONLINE){
                        //在线消息等待处理
                        messagePool.add(msg);
                    }else {
                        //如果来源是离线，现在已处于同步状态则直接确认吧，否则等待处理
                        if (currentHandler != null && currentHandler.isReady()) {
                            //已经接近同步完成了，直接确认吧
                            MessageRouter.acknowledgeMessage(msg);
                        } else {
                            messagePool.add(msg);
                        }
                    }
                }
            }else{
                /**
                 * 查看本地是否有这个群，有的话继续聊天，
                 * 否则的话就直接确认或放到未知消息池
                 */
                Group group = _IMManager.instance.getMyGroups().getGroupByConversationId(conversationId);
                if(group == null){
                    // A missing handler counts as not ready, so the message is pooled.
                    if(currentHandler != null && currentHandler.isReady()){
                        MessageRouter.acknowledgeMessage(msg);
                    }else {
                        messagePool.add(msg);
                    }

                    // Dropping the existing conversation keeps onReceive from storing messages for
                    // a group the user is no longer listed in.
                    conversation = null;
                }

            }
        }
        return conversation;
    }
}
