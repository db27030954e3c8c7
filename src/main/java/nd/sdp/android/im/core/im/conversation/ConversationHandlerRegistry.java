/*
 * Maps each message entity kind to the batch handler that processes its conversations: the
 * constructor registers a group handler and a public-number handler, and callers look a handler up
 * by entity.
 */
package nd.sdp.android.im.core.im.conversation;

import java.util.concurrent.ConcurrentHashMap;

import nd.sdp.android.im.core.im.conversation.callback.ConversationBatchHandler;
import nd.sdp.android.im.core.im.conversation.handler.GroupSyncHandler;
import nd.sdp.android.im.core.im.conversation.handler.PublicNumberSyncHandler;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;

/**
 * @description 会话处理注册器
 * <p>
 * 把实体区分,不同实体对应各自的处理器 <br>
 * 1. 群实体 <br>
 * 2. 公众号实体 <br>
 */
public class ConversationHandlerRegistry
{

    /**
     * Filled once in the constructor and only read afterwards, so entities other than GROUP and
     * PUBLIC_NUMBER have no handler and getHandler returns null for them.
     */
    private ConcurrentHashMap<MessageEntity, ConversationBatchHandler> entityHandlers = new ConcurrentHashMap<>();

    /**
     * 注册实体到对应的处理者
     */
    public ConversationHandlerRegistry()
    {
        entityHandlers.put(MessageEntity.GROUP, new GroupSyncHandler());
        entityHandlers.put(MessageEntity.PUBLIC_NUMBER, new PublicNumberSyncHandler());

    }

    /**
     * 通过实体名,获取对应的处理器
     *
     * @param entity 实体
     * @return 处理者，实体为 null 或未注册时返回 null
     */
    public ConversationBatchHandler getHandler(MessageEntity entity)
    {
        ConversationBatchHandler conversationBatchHandler = null;
        // The null check is needed because ConcurrentHashMap.get throws NullPointerException on a
        // null key.
        if (entity != null)
        {
            conversationBatchHandler = entityHandlers.get(entity);
        }
        return conversationBatchHandler;

    }

}
