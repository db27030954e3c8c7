/*
 * Persists one row per inbox through the ORM annotations: a caller-assigned inbox_id and a message
 * time. Equality and hashing use the id alone, so two items with the same id but different times
 * are equal.
 */
package nd.sdp.android.im.core.im.imCore.messageComplete;

import nd.sdp.android.im.core.orm.frame.annotation.Column;
import nd.sdp.android.im.core.orm.frame.annotation.Id;
import nd.sdp.android.im.core.orm.frame.annotation.NoAutoIncrement;
import nd.sdp.android.im.core.orm.frame.annotation.NotNull;
import nd.sdp.android.im.core.orm.frame.annotation.Table;

/**
 * The ORM creates the index on inbox_id once the table exists.
 */
@Table(name = "InboxItem", execAfterTableCreated = "CREATE INDEX index_inbox_item ON InboxItem (inbox_id)")
public class InboxItem {

    /**
     * The caller supplies this primary key; it is never generated and may not be null.
     */
    @Column(column = "inbox_id")
    @Id
    @NoAutoIncrement
    @NotNull
    private long inboxId;

    @Column(column = "msg_time")
    private long msgTime;

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long pMsgTime) {
        msgTime = pMsgTime;
    }

    public long getInboxId() {
        return inboxId;
    }

    public void setInboxId(long pInboxId) {
        inboxId = pInboxId;
    }

    @Override
    public boolean equals(Object pO) {
        if (pO != null) {
            if (this == pO) {
                return true;
            } else if (pO instanceof InboxItem) {
                InboxItem item = (InboxItem) pO;
                return inboxId == item.inboxId;
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low ones, e.g. id 0x100000002 gives 1 ^ 2 = 3. msgTime
        // is left out so the hash stays consistent with equals.
        return (int) (inboxId ^ (inboxId >>> 32));
    }

    @Override
    public String toString() {

        return "[" + this.getClass().getName() + ":" + "inbox_id=" + inboxId + "," + "msg_time=" + msgTime + "]";
    }
}
