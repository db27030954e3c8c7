/*
 * Sync handler whose targets are non-null conversations for which getUnreadCount() equals the
 * GROUP entity type value; all other checking comes from the base class.
 */
package nd.sdp.android.im.core.im.conversation.handler;

import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;

/**
 * 对群聊会话的处理
 */

public class GroupSyncHandler extends ConversationSyncHandler {
    @Override
    protected boolean isTarget(Conversation conv) {
        return conv != null && conv.getUnreadCount() == EntityGroupType.GROUP.getValue();
    }
}
