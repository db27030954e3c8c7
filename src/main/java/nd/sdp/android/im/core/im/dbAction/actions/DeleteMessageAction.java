package nd.sdp.android.im.core.im.dbAction.actions;

import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.orm.frame.DbUtils;
import nd.sdp.android.im.core.orm.frame.exception.DbException;
import nd.sdp.android.im.core.orm.message.PictureDao;

/**
 * 删除消息
 *
 */
public class DeleteMessageAction extends AbstractDbAction<SDPMessageImpl> {

    public DeleteMessageAction(SDPMessageImpl sdpMessage) {
        super(sdpMessage);
    }

    /**
     * Passes the whole message to PictureDao with the chain's DbUtils, so the removal rolls back
     * with the rest of the chain.
     */
    @Override
    protected void doExecute(DbUtils dbUtils) throws DbException {
        PictureDao.removeKeyMessage(target, dbUtils);
    }
}
