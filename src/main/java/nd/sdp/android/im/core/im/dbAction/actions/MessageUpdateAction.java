/*
 * Writes the target message to the database with the chain's DbUtils, so the write shares the
 * chain's transaction.
 */
package nd.sdp.android.im.core.im.dbAction.actions;

import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.orm.frame.DbUtils;
import nd.sdp.android.im.core.orm.frame.exception.DbException;
import nd.sdp.android.im.core.orm.message.MessageDbUtils;

/**
 * 消息刷新到db中
 *
 */
public class MessageUpdateAction extends AbstractDbAction<SDPMessageImpl>{

    public MessageUpdateAction(SDPMessageImpl message) {
        super(message);
    }

    @Override
    public void doExecute(DbUtils dbUtils) throws DbException {
        MessageDbUtils.saveMessageWithDb(target,dbUtils);
    }
}
