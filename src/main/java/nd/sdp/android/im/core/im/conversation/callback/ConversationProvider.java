package nd.sdp.android.im.core.im.conversation.callback;

import nd.sdp.android.im.sdk.im.conversation.Conversation;

/**
 * 会话信息提供者
 */
public interface ConversationProvider {
    /**
     * 根据会话id查找会话
     *
     * @param conversationId 会话id
     * @return nd.sdp.android.im.sdk.im.conversation.Conversation 会话
     */
    Conversation findConversation(String conversationId);
}
