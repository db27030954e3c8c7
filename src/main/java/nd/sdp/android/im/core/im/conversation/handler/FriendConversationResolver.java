/*
 * Resolves a friend uri to a P2P conversation. It first looks for an existing one by uri, then by
 * the id from the friends list's getRemarkOf, and finally creates a new one. A conversation
 * session without a title triggers a sync for the uri, and empty input yields null.
 */
package nd.sdp.android.im.core.im.conversation.handler;

import android.text.TextUtils;

import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.core.im.conversation.ConversationHelper;
import nd.sdp.android.im.core.im.conversation.callback.ConversationProvider;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.conversation.ConversationSession;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;

/**
 * 对好友Uri建立会话
 */
public class FriendConversationResolver implements ConversationProvider {

    @Override
    public Conversation findConversation(final String pUri) {
        Conversation conv = null;
        if (!TextUtils.isEmpty(pUri)) {
            conv = IMSDKInstanceHolder.INSTANCE.getConversationManager().getConversationByUri(pUri);
            String convId = null;
            if (conv == null) {
                // convId is set only when the uri lookup misses, and it is then reused when
                // creating the conversation.
                convId = _IMManager.instance.getMyFriends().getRemarkOf(pUri);
                conv = _IMManager.instance.getConversation(convId);
            }
            // 添加新会话
            if (conv == null) {
                conv = IMSDKInstanceHolder.INSTANCE.getConversationManager().createNewConversation(convId, pUri, EntityGroupType.P2P);
            }
            if (conv instanceof ConversationSession) {
                String title = ((ConversationSession)conv).getTitle();
                // A null title leads to a sync request for the uri, but the conversation found is
                // still returned straight away.
                if (title == null) {
                    ConversationHelper.syncConversation(pUri);
                }
            }
        }
        return conv;
    }
}
