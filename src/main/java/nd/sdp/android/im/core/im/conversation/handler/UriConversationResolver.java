/*
 * Resolves a conversation by uri, creating a P2P conversation with no conversation id when none
 * exists. It requests a sync when the session has no title yet. The uri given to the constructor,
 * when non-null, takes precedence over the argument to findConversation.
 */
package nd.sdp.android.im.core.im.conversation.handler;

import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.core.im.conversation.ConversationHelper;
import nd.sdp.android.im.core.im.conversation.callback.ConversationProvider;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.conversation.ConversationSession;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;

/**
 * 通过uri获取会话
 */
public class UriConversationResolver implements ConversationProvider {
    /**
     * Uri fixed at construction; when null, the id passed to findConversation is used as the uri
     * instead.
     */
    private String uri;

    public UriConversationResolver(String uri) {
        this.uri = uri;
    }

    @Override
    public Conversation findConversation(final String pConvId) {
        final String _uri = uri != null ? uri: pConvId;
        Conversation conv = IMSDKInstanceHolder.INSTANCE.getConversationManager().getConversationByUri(_uri);
        if (conv == null) {
            // No conversation id is looked up first, so null is passed and only the uri identifies
            // the new conversation.
            conv = IMSDKInstanceHolder.INSTANCE.getConversationManager().createNewConversation(null, _uri, EntityGroupType.P2P);
        }
        // 同步会话
        if (conv instanceof ConversationSession) {
            String title = ((ConversationSession)conv).getTitle();
            if (title == null) {
                ConversationHelper.syncConversation(_uri);
            }
        }
        return conv;
    }
}
