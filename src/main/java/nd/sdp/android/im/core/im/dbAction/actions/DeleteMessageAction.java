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
     * The receiver queues this as its picture-key action: the received picture or video is
     * recorded in pictures (the IM database, the same one the chain's transaction runs on).
     */
    @Override
    protected void doExecute(DbUtils dbUtils) throws DbException {
        PictureDao.saveKeyMessage(target);
    }
}
