/*
 * Records a message's inbox id and time as an InboxItem, using the chain's DbUtils.
 */
package nd.sdp.android.im.core.im.dbAction.actions;

import nd.sdp.android.im.core.im.imCore.messageComplete.InboxDao;
import nd.sdp.android.im.core.im.imCore.messageComplete.InboxItem;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.orm.frame.DbUtils;
import nd.sdp.android.im.core.orm.frame.exception.DbException;

public class MessageCompleteAction extends AbstractDbAction<SDPMessageImpl>{

    public MessageCompleteAction(SDPMessageImpl message) {
        super(message);
    }

    @Override
    protected void doExecute(DbUtils dbUtils) throws DbException {
        InboxItem inboxItem = new InboxItem();
        // Keeps only the upper 32 bits of the message time, for example a time of
        // 0x0000000500000003 gives 5.
        inboxItem.setMsgTime(target.getTime() >> 32);
        inboxItem.setInboxId(target.getInboxMsgId());
        InboxDao.saveInboxItemWithDb(inboxItem, dbUtils);
    }
}
