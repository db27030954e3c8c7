/*
 * ORM row for the contact_sdk_aid_group table. Rows are keyed by message id rather than group id,
 * so the same group id may appear in more than one row. create turns the status, flag and tag
 * enums into their int values for storage, and RelatedGroup.getRelatedGroup(AidGroupDb) maps them
 * back. create does not set updateTime, which stays 0 until setUpdateTime is called.
 */
package nd.sdp.android.im.contact.group.local_model;

import nd.sdp.android.im.core.orm.frame.annotation.Column;
import nd.sdp.android.im.core.orm.frame.annotation.Id;
import nd.sdp.android.im.core.orm.frame.annotation.NoAutoIncrement;
import nd.sdp.android.im.core.orm.frame.annotation.Table;
import nd.sdp.android.im.sdk.group.enumConst.GroupTag;
import nd.sdp.android.im.sdk.group.enumConst.RelatedGroupFlag;
import nd.sdp.android.im.sdk.group.enumConst.RelatedGroupStatus;

/**
 * <p>
 *     DB操作辅助类
 * </p>
 */

@Table(name = "contact_sdk_aid_group")
public class AidGroupDb {
    /**
     * Primary key supplied by the caller; NoAutoIncrement means the ORM does not generate it.
     */
    @Id(column = "_message_id")
    @NoAutoIncrement
    long messageId;

    @Column(column = "_group_id")
    long groupId;
    @Column(column = "_operator")
    String operator;
    @Column(column = "_status")
    int status;
    @Column(column = "_flag")
    int flag;
    @Column(column = "_tag")
    int tag;
    @Column(column = "_conversation_id")
    String conversationId;
    @Column(column = "_group_name")
    String groupName;
    @Column(column = "_full_sequencer")
    String fullSequencer;
    @Column(column = "_simple_sequencer")
    String simpleSequencer;
    @Column(column = "_update_time")
    int updateTime;
    @Column(column = "_note")
    String note;

    /**
     * The status, flag and tag arguments must be non-null because getValue is called on each. The
     * strings are stored as passed and updateTime is not touched.
     */
    public static AidGroupDb create(long pMessageId, long pGroupId, String pOperator,
            RelatedGroupStatus pStatus, RelatedGroupFlag pFlag, GroupTag pTag, String pConversationId,
            String pGroupName, String pFullSequencer, String pSimpleSequencer, String pNote) {
        AidGroupDb aidGroupDB = new AidGroupDb();
        aidGroupDB.messageId = pMessageId;
        aidGroupDB.groupId = pGroupId;
        aidGroupDB.operator = pOperator;
        aidGroupDB.status = pStatus.getValue();
        aidGroupDB.flag = pFlag.getValue();
        aidGroupDB.tag = pTag.getValue();
        aidGroupDB.conversationId = pConversationId;
        aidGroupDB.groupName = pGroupName;
        aidGroupDB.fullSequencer = pFullSequencer;
        aidGroupDB.simpleSequencer = pSimpleSequencer;
        aidGroupDB.note = pNote;

        return aidGroupDB;
    }

    public void setUpdateTime(int pUpdateTime) {
        updateTime = pUpdateTime;
    }
}
