/*
 * Friend is a friend record that maps onto three formats: Jackson JSON, a local "friend" table
 * keyed and uniquely indexed on _uri, and an Android Parcel. Group moves go to the server first
 * and are then written to the local table, while remark updates go through the DAO that
 * FriendManager holds. Identity rests on uri alone: equals and hashCode ignore every other field.
 */
package nd.sdp.android.im.sdk.friend;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.smartcan.frame.exception.DaoException;

import nd.sdp.android.im.contact.friend.api.FriendApi;
import nd.sdp.android.im.contact.friend.FriendModules;
import nd.sdp.android.im.contact.friend.model.FriendGroup;
import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.core.orm.frame.annotation.Column;
import nd.sdp.android.im.core.orm.frame.annotation.Id;
import nd.sdp.android.im.core.orm.frame.annotation.NoAutoIncrement;
import nd.sdp.android.im.core.orm.frame.annotation.Table;
import nd.sdp.android.im.core.orm.frame.annotation.Transient;
import nd.sdp.android.im.sdk.friend.manager.FriendManager;

/**
 * 好友信息.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Table(name = "friend", execAfterTableCreated = "CREATE UNIQUE INDEX IF NOT EXISTS friend_idx ON friend(_uri ASC)")
public class Friend implements Parcelable {
    /**
     * 用户uri
     */
    @JsonProperty("uri")
    @Id(column = "_uri")
    @NoAutoIncrement
    String uri;

    /**
     * 分组id
     */
    @Column(column = "_tag_id")
    @JsonProperty("tag_id")
    long friendGroupId;


    /**
     * 备注名
     */
    @Column(column = "_note")
    @JsonProperty("description")
    String remarkName;

    /**
     * 全拼
     */
    @Column(column = "_full_sequencer")
    @JsonProperty("full_sequencer")
    String fullSequencer;

    /**
     * 简拼
     */
    @Column(column = "_simple_sequencer")
    @JsonProperty("simple_sequencer")
    String simpleSequencer;

    /**
     * 会话Id
     */
    @JsonProperty("conv_id")
    @Column(column = "_conv_id")
    String convId;

    /**
     * Marked transient, so the ORM does not store it. It is also not written to the parcel, so a
     * copy rebuilt from a Parcel returns null here.
     */
    @Transient
    private String nameSimpleSequencer;


    /**
     * @return 返回联系人UserId
     */
    public String getUserId() {
        return uri;
    }

    /**
     * uri is both the table's primary key and the sole basis of equals and hashCode. Changing it
     * after the object has been placed in a hash-based collection makes the entry unreachable by
     * lookup.
     */
    public void setUserId(String id) {
        uri = id;
    }

    /**
     * 返回备注名
     *
     * @return 备注名
     */
    public String getRemarkName() {
        return remarkName;
    }

    /**
     * 获取名称简拼
     *
     * @return 名字的简拼
     */
    public String getNameSimpleSequencer() {
        return nameSimpleSequencer;
    }

    /**
     * 设置名称拼音简拼
     *
     * @param nameSimpleSequencer 名称拼音简拼
     */
    public void setNameSimpleSequencer(String nameSimpleSequencer) {
        this.nameSimpleSequencer = nameSimpleSequencer;
    }

    /**
     * 获取私聊会话ID.
     *
     * @return 私聊会话ID
     */
    public String getConvId() {
        return convId;
    }

    /**
     * 获取分组信息.
     *
     * @return 好友分组信息.
     */
    public FriendGroup getFriendGroup() {
        // Each call builds a new DAO and queries by friendGroupId, so the group is read from the
        // database every time rather than cached.
        return FriendModules.createFriendGroupDao(SdkContext.getAppContext()).getFriendGroup(friendGroupId);
    }

    public long getFriendGroupId(){
        return  friendGroupId;
    }

    /**
     * 获取名字全拼
     *
     * @return 名字的全拼
     */
    public String getFullSequencer() {
        return fullSequencer;
    }

    /**
     * 获取名字简拼
     *
     * @return 名字的简拼
     */
    public String getSimpleSequencer() {
        return simpleSequencer;
    }

    /**
     * 设置分组
     *
     * @param pFriendGroupId 分组信息
     * @return true if 移动成功, false if not
     * @throws DaoException 数据库错误
     */
    public boolean moveToFriendGroup(long pFriendGroupId) throws DaoException {
        // The server is updated first, and a null reply counts as failure. In that case the method
        // returns false before friendGroupId or the local table is touched.
        Friend retFriend = FriendApi.updateFriendTag(uri, pFriendGroupId);
        boolean isRetCodeSuccess = retFriend != null;
        if (!isRetCodeSuccess) {
            return false;
        }

        // The field is set only after the server succeeds, then the whole object is saved. The
        // method's result is then whatever updateFriend returns.
        friendGroupId = pFriendGroupId;
        return FriendModules.createFriendDao(SdkContext.getAppContext()).updateFriend(this);
    }

    /**
     * 更新备注名
     *
     * @param pRemarkName 备注名
     * @throws DaoException  数据库错误
     */
    public void updateRemarkName(String pRemarkName) throws DaoException {
        // The remark and both sequencers are copied from the returned Friend so the three stay
        // consistent. On a null result nothing changes and no error reaches the caller.
        Friend retFriend = FriendManager.getInstance().getFriendDao().updateFriendNote(uri, pRemarkName);
        if (retFriend != null) {
            remarkName = retFriend.remarkName;
            fullSequencer = retFriend.fullSequencer;
            simpleSequencer = retFriend.simpleSequencer;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is string, long, string, string, string. It must match readFromParcel
        // field for field, or every later read picks up the wrong value.
        dest.writeString(uri);
        dest.writeLong(friendGroupId);
        dest.writeString(remarkName);
        dest.writeString(fullSequencer);
        dest.writeString(simpleSequencer);
    }

    public static final Parcelable.Creator<Friend> CREATOR = new Parcelable.Creator<Friend>() {
        @Override
        public Friend createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public Friend[] newArray(int size) {
            return newFriendArray(size);
        }

        public Friend readFromParcel(Parcel source) {
            // A fresh default instance is filled in the same order as writeToParcel. Fields not
            // read here keep their default values.
            Friend friend = new Friend();
            friend.uri = source.readString();
            friend.friendGroupId = source.readLong();
            friend.remarkName = source.readString();
            friend.fullSequencer = source.readString();
            friend.simpleSequencer = source.readString();
            return friend;
        }

        public Friend[] newFriendArray(int size) {
            return new Friend[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Friend friend = (Friend) o;

        // Only uri is compared, so two objects with the same uri but different groups or remarks
        // are equal. A null uri on this side throws NullPointerException.
        if (!uri.equals(friend.uri)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // This agrees with equals: objects with the same uri share a hash, so a set keeps only one
        // of them.
        return uri.hashCode();
    }

    /**
     * 设置备注名
     * @param pRemarkName 备注名
     */
    public void setRemarkName(String pRemarkName) {
        // Only the in-memory field changes. Unlike updateRemarkName, neither the server nor the
        // table is touched, and the sequencers keep their old values.
        remarkName = pRemarkName;

    }
}
