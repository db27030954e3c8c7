/*
 * Value object for a group related to the current user. It carries group id, operator,
 * conversation id, name, sequencers, enum flag, status and tag, a message id and a note. Static
 * getRelatedGroup overloads build it from a RelatedGroupDb row, an AidGroupDb row, a server JSON
 * object, or explicit values. It moves between Android components as a Parcelable, and
 * writeToParcel and the Parcel constructor must use the same field order. Most setters are
 * package-private, so outside code can change only operator, flag and status.
 */
package nd.sdp.android.im.contact.group.local_model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import nd.sdp.android.im.sdk.group.enumConst.GroupTag;
import nd.sdp.android.im.sdk.group.enumConst.RelatedGroupFlag;
import nd.sdp.android.im.sdk.group.enumConst.RelatedGroupStatus;

import org.json.JSONObject;

/**
 * <p>
 *     Related Group DB类<br>
 *     主要作为从DB和从Network中取得RelatedGroup对象并返回给外部调用者的对象
 * </p>
 */

public class RelatedGroup implements Parcelable{
    /**
     * Key of the top-level operator string in server JSON read by the JSON factory.
     */
    public static final String JSON_PROPERTY_OPERATOR = "operator";
    /**
     * Key of the nested object that holds the group details in server JSON.
     */
    public static final String JSON_PROPERTY_INFO = "info";
    /**
     * Message id assigned by the RelatedGroupDb, JSON and nine-argument factories. Only instances
     * built from AidGroupDb, the ten-argument factory or a parcel carry another value.
     */
    public static final long DEFAULT_MESSAGE_ID = 0;
    private long mGroupId;
    private String mOperator;
    private String mConversationId;
    private String mGroupName;
    private String mFullSequencer;
    private String mSimpleSequencer;
    private RelatedGroupFlag mRelatedGroupFlag;
    private RelatedGroupStatus mRelatedGroupStatus;
    private GroupTag mTag;
    private long mMessageId;
    /**
     * Set only by the two Db-based factories and the parcel; the JSON and explicit-value factories
     * leave it null.
     */
    private String mNote;

    public long getGroupId() {
        return mGroupId;
    }

    public String getOperator() {
        return mOperator;
    }

    public String getConversationId() {
        return mConversationId;
    }

    public String getGroupName() {
        return mGroupName;
    }

    public String getFullSequencer() {
        return mFullSequencer;
    }

    public String getSimpleSequencer() {
        return mSimpleSequencer;
    }

    public RelatedGroupFlag getRelatedGroupFlag() {
        return mRelatedGroupFlag;
    }

    public RelatedGroupStatus getRelatedGroupStatus() {
        return mRelatedGroupStatus;
    }

    public GroupTag getTag() {
        return mTag;
    }

    public long getMessageId() {
        return mMessageId;
    }

    void setGroupId(long pGroupId) {
        mGroupId = pGroupId;
    }

    public void setOperator(String pOperator) {
        mOperator = pOperator;
    }

    void setConversationId(String pConversationId) {
        mConversationId = pConversationId;
    }

    void setGroupName(String pGroupName) {
        mGroupName = pGroupName;
    }

    void setFullSequencer(String pFullSequencer) {
        mFullSequencer = pFullSequencer;
    }

    void setSimpleSequencer(String pSimpleSequencer) {
        mSimpleSequencer = pSimpleSequencer;
    }

    public void setRelatedGroupFlag(RelatedGroupFlag pRelatedGroupFlag) {
        mRelatedGroupFlag = pRelatedGroupFlag;
    }

    public void setRelatedGroupStatus(RelatedGroupStatus pRelatedGroupStatus) {
        mRelatedGroupStatus = pRelatedGroupStatus;
    }

    void setTag(GroupTag pTag) {
        mTag = pTag;
    }

    void setMessageId(long pMessageId) {
        mMessageId = pMessageId;
    }

    public String getNote() {
        return mNote;
    }

    void setNote(String pNote) {
        mNote = pNote;
    }

    /**
     * Compares every field, including message id and note. The same group built from the related
     * table (message id 0) and from the aid table (its own message id) is therefore not equal.
     * Enums are compared with == because each enum constant is a single instance.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        RelatedGroup that = (RelatedGroup) o;

        if (mGroupId != that.mGroupId)
            return false;
        if (mMessageId != that.mMessageId)
            return false;
        if (mOperator != null ? !mOperator.equals(that.mOperator) : that.mOperator != null)
            return false;
        if (mConversationId != null ? !mConversationId.equals(that.mConversationId)
                : that.mConversationId != null)
            return false;
        if (mGroupName != null ? !mGroupName.equals(that.mGroupName) : that.mGroupName != null)
            return false;
        if (mFullSequencer != null ? !mFullSequencer.equals(that.mFullSequencer)
                : that.mFullSequencer != null)
            return false;
        if (mSimpleSequencer != null ? !mSimpleSequencer.equals(that.mSimpleSequencer)
                : that.mSimpleSequencer != null)
            return false;
        if (mRelatedGroupFlag != that.mRelatedGroupFlag)
            return false;
        if (mRelatedGroupStatus != that.mRelatedGroupStatus)
            return false;
        if (mTag != that.mTag)
            return false;
        return mNote != null ? mNote.equals(that.mNote) : that.mNote == null;

    }

    /**
     * Combines the same fields as equals with the usual multiplier of 31. Each long is reduced by
     * XOR-ing its high and low halves; for example 2^32+1 gives 1 XOR 1 = 0.
     */
    @Override
    public int hashCode() {
        int result = (int) (mGroupId ^ (mGroupId >>> 32));
        result = 31 * result + (mOperator != null ? mOperator.hashCode() : 0);
        result = 31 * result + (mConversationId != null ? mConversationId.hashCode() : 0);
        result = 31 * result + (mGroupName != null ? mGroupName.hashCode() : 0);
        result = 31 * result + (mFullSequencer != null ? mFullSequencer.hashCode() : 0);
        result = 31 * result + (mSimpleSequencer != null ? mSimpleSequencer.hashCode() : 0);
        result = 31 * result + (mRelatedGroupFlag != null ? mRelatedGroupFlag.hashCode() : 0);
        result = 31 * result + (mRelatedGroupStatus != null ? mRelatedGroupStatus.hashCode() : 0);
        result = 31 * result + (mTag != null ? mTag.hashCode() : 0);
        result = 31 * result + (int) (mMessageId ^ (mMessageId >>> 32));
        result = 31 * result + (mNote != null ? mNote.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "RelatedGroup{" +
                "mGroupId=" + mGroupId +
                ", mOperator='" + mOperator + '\'' +
                ", mConversationId='" + mConversationId + '\'' +
                ", mGroupName='" + mGroupName + '\'' +
                ", mFullSequencer='" + mFullSequencer + '\'' +
                ", mSimpleSequencer='" + mSimpleSequencer + '\'' +
                ", mRelatedGroupFlag=" + mRelatedGroupFlag +
                ", mRelatedGroupStatus=" + mRelatedGroupStatus +
                ", mTag=" + mTag +
                ", mMessageId=" + mMessageId +
                ", mNote='" + mNote + '\'' +
                '}';
    }

    /**
     * Maps a related-table row back to an object, decoding the stored ints with each enum's
     * getByValue. The row has no message id column, so DEFAULT_MESSAGE_ID is used.
     */
    @NonNull
    public static RelatedGroup getRelatedGroup(RelatedGroupDb pRelatedGroupDB) {
        RelatedGroup relatedGroup = new RelatedGroup();
        relatedGroup.setGroupId(pRelatedGroupDB.groupId);
        relatedGroup.setOperator(pRelatedGroupDB.operator);
        relatedGroup.setConversationId(pRelatedGroupDB.conversationId);
        relatedGroup.setGroupName(pRelatedGroupDB.groupName);
        relatedGroup.setFullSequencer(pRelatedGroupDB.fullSequencer);
        relatedGroup.setSimpleSequencer(pRelatedGroupDB.simpleSequencer);
        relatedGroup.setRelatedGroupFlag(RelatedGroupFlag.getByValue(pRelatedGroupDB.flag));
        relatedGroup
                .setRelatedGroupStatus(RelatedGroupStatus.getByValue(pRelatedGroupDB.status));
        relatedGroup.setTag(GroupTag.getByValue(pRelatedGroupDB.tag));
        relatedGroup.setMessageId(DEFAULT_MESSAGE_ID);
        relatedGroup.setNote(pRelatedGroupDB.note);

        return relatedGroup;
    }

    /**
     * Same mapping for an aid-table row, except that it keeps the row's own message id, which is
     * that table's key.
     */
    public static RelatedGroup getRelatedGroup(AidGroupDb pAidGroupDB) {
        RelatedGroup relatedGroup = new RelatedGroup();
        relatedGroup.setGroupId(pAidGroupDB.groupId);
        relatedGroup.setOperator(pAidGroupDB.operator);
        relatedGroup.setConversationId(pAidGroupDB.conversationId);
        relatedGroup.setGroupName(pAidGroupDB.groupName);
        relatedGroup.setFullSequencer(pAidGroupDB.fullSequencer);
        relatedGroup.setSimpleSequencer(pAidGroupDB.simpleSequencer);
        relatedGroup.setNote(pAidGroupDB.note);
        relatedGroup.setRelatedGroupFlag(RelatedGroupFlag.getByValue(pAidGroupDB.flag));
        relatedGroup.setRelatedGroupStatus(RelatedGroupStatus.getByValue(pAidGroupDB.status));
        relatedGroup.setTag(GroupTag.getByValue(pAidGroupDB.tag));
        relatedGroup.setMessageId(pAidGroupDB.messageId);

        return relatedGroup;
    }

    /**
     * Builds the object from server JSON. The operator is read at the top level and the group
     * details inside "info"; flag and status come from the caller rather than from the JSON.
     * Missing strings become "" and missing numbers become 0 through the opt getters. The object
     * must contain an "info" object because its fields are read without a null check. The note is
     * left null.
     */
    public static RelatedGroup getRelatedGroup(JSONObject pObject, RelatedGroupFlag pFlag,
            RelatedGroupStatus pStatus) {
        RelatedGroup relatedGroup = new RelatedGroup();
        relatedGroup.setOperator(pObject.optString(JSON_PROPERTY_OPERATOR));
        relatedGroup.setRelatedGroupFlag(pFlag);
        relatedGroup.setRelatedGroupStatus(pStatus);

        JSONObject pGroupDetailJson = pObject.optJSONObject(JSON_PROPERTY_INFO);

        relatedGroup.setTag(GroupTag.getByValue(pGroupDetailJson.optInt("tag")));
        relatedGroup.setGroupId(pGroupDetailJson.optLong("gid"));
        relatedGroup.setConversationId(pGroupDetailJson.optString("convid"));
        relatedGroup.setGroupName(pGroupDetailJson.optString("gname"));
        relatedGroup.setFullSequencer(pGroupDetailJson.optString("full_sequencer"));
        relatedGroup.setSimpleSequencer(pGroupDetailJson.optString("simple_sequencer"));
        relatedGroup.setMessageId(DEFAULT_MESSAGE_ID);

        return relatedGroup;
    }

    /**
     * Shorter form that delegates to the ten-argument factory with DEFAULT_MESSAGE_ID.
     */
    public static RelatedGroup getRelatedGroup(String pOperator, GroupTag pTag,
            RelatedGroupFlag pFlag, RelatedGroupStatus pStatus, long pGroupId, String pConversationId,
            String pGroupName, String pFullSequencer, String pSimpleSequencer) {
        return getRelatedGroup(pOperator, pTag, pFlag, pStatus, pGroupId, pConversationId, pGroupName,
                pFullSequencer, pSimpleSequencer, DEFAULT_MESSAGE_ID);
    }

    /**
     * Sets every field except the note, which stays null.
     */
    public static RelatedGroup getRelatedGroup(String pOperator, GroupTag pTag,
            RelatedGroupFlag pFlag, RelatedGroupStatus pStatus, long pGroupId, String pConversationId,
            String pGroupName, String pFullSequencer, String pSimpleSequencer, long pMessageId) {
        RelatedGroup relatedGroup = new RelatedGroup();

        relatedGroup.setOperator(pOperator);
        relatedGroup.setTag(pTag);
        relatedGroup.setRelatedGroupFlag(pFlag);
        relatedGroup.setRelatedGroupStatus(pStatus);
        relatedGroup.setGroupId(pGroupId);
        relatedGroup.setConversationId(pConversationId);
        relatedGroup.setGroupName(pGroupName);
        relatedGroup.setFullSequencer(pFullSequencer);
        relatedGroup.setSimpleSequencer(pSimpleSequencer);
        relatedGroup.setMessageId(pMessageId);

        return relatedGroup;
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed order that the Parcel constructor reads back in the same order.
     * Each enum is written as its ordinal, with -1 for null, so the enum declarations must match
     * on the writing and reading sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mGroupId);
        dest.writeString(this.mOperator);
        dest.writeString(this.mConversationId);
        dest.writeString(this.mGroupName);
        dest.writeString(this.mFullSequencer);
        dest.writeString(this.mSimpleSequencer);
        dest.writeInt(this.mRelatedGroupFlag == null ? -1 : this.mRelatedGroupFlag.ordinal());
        dest.writeInt(this.mRelatedGroupStatus == null ? -1 : this.mRelatedGroupStatus.ordinal());
        dest.writeInt(this.mTag == null ? -1 : this.mTag.ordinal());
        dest.writeLong(this.mMessageId);
        dest.writeString(this.mNote);
    }

    /**
     * No-arg constructor used by the static factories.
     */
    public RelatedGroup() {
    }

    /**
     * Reads in exactly the order used by writeToParcel. A value of -1 restores null; any other
     * value indexes values(), so 1 restores the second constant.
     */
    protected RelatedGroup(Parcel in) {
        this.mGroupId = in.readLong();
        this.mOperator = in.readString();
        this.mConversationId = in.readString();
        this.mGroupName = in.readString();
        this.mFullSequencer = in.readString();
        this.mSimpleSequencer = in.readString();
        int tmpMRelatedGroupFlag = in.readInt();
        this.mRelatedGroupFlag = tmpMRelatedGroupFlag == -1 ? null
                : RelatedGroupFlag.values()[tmpMRelatedGroupFlag];
        int tmpMRelatedGroupStatus = in.readInt();
        this.mRelatedGroupStatus = tmpMRelatedGroupStatus == -1 ? null
                : RelatedGroupStatus.values()[tmpMRelatedGroupStatus];
        int tmpMTag = in.readInt();
        this.mTag = tmpMTag == -1 ? null : GroupTag.values()[tmpMTag];
        this.mMessageId = in.readLong();
        this.mNote = in.readString();
    }

    /**
     * Parcelable factory used when unmarshalling; it delegates to the Parcel constructor.
     */
    public static final Creator<RelatedGroup> CREATOR = new Creator<RelatedGroup>() {
        @Override
        public RelatedGroup createFromParcel(Parcel source) {
            return new RelatedGroup(source);
        }

        @Override
        public RelatedGroup[] newArray(int size) {
            return new RelatedGroup[size];
        }
    };
}
