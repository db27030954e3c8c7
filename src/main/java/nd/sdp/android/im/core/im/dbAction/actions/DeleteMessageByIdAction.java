/*
 * Deletes the target message through MessageDbUtils as one step of a chain.
 */
package nd.sdp.android.im.core.im.dbAction.actions;

import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.orm.frame.DbUtils;
import nd.sdp.android.im.core.orm.frame.exception.DbException;
import nd.sdp.android.im.core.orm.message.MessageDbUtils;

/**
 * 根据消息id删除消息
 *
 */
public class DeleteMessageByIdAction extends AbstractDbAction<SDPMessageImpl> {

    public DeleteMessageByIdAction(SDPMessageImpl sdpMessage) {
        super(sdpMessage);
    }

    @Override
    protected void doExecute(DbUtils dbUtils) throws DbException {

        // The DbUtils argument is not passed on; the delete goes through MessageDbUtils directly.
        MessageDbUtils.deleteMessage(target);
    }
}
