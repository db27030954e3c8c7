/*
 * Removes the target message's picture key record through PictureDao, using the chain's DbUtils
 * inside its transaction.
 */
package nd.sdp.android.im.core.im.dbAction.actions;

import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.orm.frame.DbUtils;
import nd.sdp.android.im.core.orm.frame.exception.DbException;
import nd.sdp.android.im.core.orm.message.PictureDao;

/**
 * 消息首先保存到本地
 *
 *
 */
public class SaveMessageAction extends AbstractDbAction<SDPMessageImpl>{

    public SaveMessageAction(SDPMessageImpl sdpMessage) {
        super(sdpMessage);
    }

    @Override
    protected void doExecute(DbUtils dbUtils) throws DbException {
        PictureDao.deleteKeyMessageInDb(target, dbUtils);
    }
}
