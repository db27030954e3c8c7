/*
 * Sync handler for public-number conversations, chosen by the entity type derived from the
 * conversation id.
 */
package nd.sdp.android.im.core.im.conversation.handler;

import java.util.List;

import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.core.im.conversation.ConversationManager;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;

/**
 * 公共号码的处理器
 */

public class PublicNumberSyncHandler extends ConversationSyncHandler {

    @Override
    public void processIds(List<String> pConversationIdList) {
        // The base check runs first, so triggerChangeList fires only after unmatched conversations
        // have been removed and pool ids processed.
        super.processIds(pConversationIdList);
        ConversationManager manager = IMSDKInstanceHolder.INSTANCE.getConversationManager();
        manager.triggerChangeList();
    }

    @Override
    protected boolean isTarget(Conversation conv) {
        return conv!= null && MessageEntity.getType(conv.getConversationId(), false) == MessageEntity.PUBLIC_NUMBER;
    }
}
