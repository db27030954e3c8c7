/*
 * Handles point-to-point messages: the person rule of MessageFilter decides skipping, and the
 * conversation is looked up by id. When no conversation exists, a P2P conversation is created with
 * the sender as its target. That creation is refused when the sender is the current user.
 */
package nd.sdp.android.im.core.im.imCore.messageReceiver;

import com.nd.smartcan.commons.util.logger.Logger;

import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.policy.messageFilter.MessageFilter;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;

/**
 * 接收到点对点消息的接收处理器
 */
public class PersonMessageReceiver extends AbstractMessageReceiver {
    @Override
    protected boolean shouldSkip(SDPMessageImpl msg) {
        return !MessageFilter.instance.filterMessage(MessageEntity.PERSON, msg);
    }

    @Override
    protected Conversation resolveConversation(SDPMessageImpl msg) {
        Conversation conversation = null;
        if(msg != null) {
            /**
             * 先根据conversationId获取本地会话
             */
            conversation = IMSDKInstanceHolder.INSTANCE.getConversationManager().getConversation(msg.getConversationId());
            if (conversation == null) {
                String sender = msg.getSender();
                //如果当前的消息是来自自己的就不要创建会话了。
                if(sender != null && sender.equals(SdkContext.getUidString())){
                    Logger.e("chatLog","getP2PConversationOnReceived fail:sender is me");
                    return null;
                }else{
                    String conversationId = msg.getConversationId();
                    // The message's conversation id is reused and the sender becomes the
                    // conversation's target.
                    conversation = IMSDKInstanceHolder.INSTANCE.getConversationManager()
                            .createNewConversation(conversationId, sender, EntityGroupType.P2P);
                }
            }
        }

        return conversation;
    }
}
