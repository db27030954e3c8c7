/*
 * Saves a conversation through ConversationDbOperator with the chain's DbUtils, so the save is
 * part of the chain's transaction.
 */
package nd.sdp.android.im.core.im.dbAction.actions;

import nd.sdp.android.im.core.im.conversation.ConversationDbOperator;
import nd.sdp.android.im.core.im.conversation.ConversationImpl;
import nd.sdp.android.im.core.orm.frame.DbUtils;
import nd.sdp.android.im.core.orm.frame.exception.DbException;
import nd.sdp.android.im.core.orm.message.MessageDbUtils;

/**
 * 会话更新
 *
 */
public class ConversationUpdateAction extends AbstractDbAction<ConversationImpl>{
    /**
     * When true, the stored unread count is recomputed from the database before the save.
     */
    private boolean resetUnreadCount = false;

    public ConversationUpdateAction(ConversationImpl conversation,boolean resetUnreadCount) {
        super(conversation);
        this.resetUnreadCount = resetUnreadCount;
    }

    @Override
    public void doExecute(DbUtils dbUtils) throws DbException {
        if (resetUnreadCount) {
            // MessageDbUtils.getUnreadCount is given the conversation's getDraft() value, and the
            // result replaces the bean's unread count.
            target.getBean().setUnreadCount(MessageDbUtils.getUnreadCount(target.getDraft()));
        }
        ConversationDbOperator.saveConversationWith(dbUtils, target);
    }
}
