/*
 * ORM row for the contact_sdk_related_group table, with one row per group id and enums stored as
 * ints. fromServerModel fills it from a server SRelatedGroup, and
 * RelatedGroup.getRelatedGroup(RelatedGroupDb) reads it back. updateTime is set separately through
 * setUpdateTime.
 */
package nd.sdp.android.im.contact.group.local_model;

import android.support.annotation.NonNull;

import nd.sdp.android.im.contact.group.server_model.SRelatedGroup;
import nd.sdp.android.im.core.orm.frame.annotation.Column;
import nd.sdp.android.im.core.orm.frame.annotation.Id;
import nd.sdp.android.im.core.orm.frame.annotation.NoAutoIncrement;
import nd.sdp.android.im.core.orm.frame.annotation.Table;

@Table(name = "contact_sdk_related_group")
public class RelatedGroupDb {
    /**
     * Group id is the primary key and is not generated by the ORM, so a second row for the same
     * group uses the same key.
     */
    @Id(column = "_group_id")
    @NoAutoIncrement
    long groupId;//gid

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
     * Labels the fields with m-prefixed names, so the text does not match the column names.
     */
    @Override
    public String toString() {
        return "RelatedGroupDB{" +
                "mGroupId=" + groupId +
                ", mOperator='" + operator + '\'' +
                ", mIntStatus=" + status +
                ", mIntFlag=" + flag +
                ", mIntTag=" + tag +
                ", mConversationId='" + conversationId + '\'' +
                ", mGroupName='" + groupName + '\'' +
                ", mFullSequencer='" + fullSequencer + '\'' +
                ", mSimpleSequencer='" + simpleSequencer + '\'' +
                ", mUpdateTime=" + updateTime +
                ", mNote='" + note + '\'' +
                '}';
    }

    /**
     * Copies the ids, names and sequencers from the server group and turns the status and flag
     * enums into ints. The tag is already an int on the server model, and simpleSequencer takes
     * the server's getSequencer value. Note and updateTime are not set, so they stay null and 0.
     * The server model, its group, status and flag must all be non-null.
     */
    @NonNull
    public static RelatedGroupDb fromServerModel(SRelatedGroup pSRelatedGroup) {

        RelatedGroupDb relatedGroupDB = new RelatedGroupDb();
        relatedGroupDB.groupId = pSRelatedGroup.getGroup().getGid();
        relatedGroupDB.operator = pSRelatedGroup.getOperator();
        relatedGroupDB.status = pSRelatedGroup.getRelatedGroupStatus().getValue();
        relatedGroupDB.flag = pSRelatedGroup.getRelatedGroupFlag().getValue();
        relatedGroupDB.tag = pSRelatedGroup.getGroup().getTag();
        relatedGroupDB.conversationId = pSRelatedGroup.getGroup().getConvid();
        relatedGroupDB.groupName = pSRelatedGroup.getGroup().getGroupName();
        relatedGroupDB.fullSequencer = pSRelatedGroup.getGroup().getFullSequencer();
        relatedGroupDB.simpleSequencer = pSRelatedGroup.getGroup().getSequencer();
        return relatedGroupDB;
    }

    public void setUpdateTime(int pUpdateTime) {
        updateTime = pUpdateTime;
    }
}
