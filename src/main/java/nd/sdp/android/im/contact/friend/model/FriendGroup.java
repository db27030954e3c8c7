/*
 * Describes a friend group (tag) that is decoded from JSON, stored in the friend_group table under
 * tag_id and passed between Android components as a Parcelable. Renaming goes through the friend
 * data manager from FriendManager. On success the group copies back the fields of the group that
 * call returns. Parceling carries only the id and name, so the count and sequencer fields come
 * back null. Equality depends on the group id alone.
 */
package nd.sdp.android.im.contact.friend.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.smartcan.frame.exception.DaoException;

import nd.sdp.android.im.contact.friend.manager.FriendDataManager;
import nd.sdp.android.im.core.orm.frame.annotation.Column;
import nd.sdp.android.im.core.orm.frame.annotation.Id;
import nd.sdp.android.im.core.orm.frame.annotation.NoAutoIncrement;
import nd.sdp.android.im.core.orm.frame.annotation.Table;
import nd.sdp.android.im.sdk.friend.manager.FriendManager;

/**
 * Once the table exists, a unique index is built on tag_id.
 */
@Table(name = "friend_group", execAfterTableCreated = "CREATE UNIQUE INDEX friend_group_idx ON friend_group(tag_id ASC);")
@JsonIgnoreProperties(ignoreUnknown = true)
public class FriendGroup implements Parcelable {
	/**
	 * The id comes from the tag_id JSON key and is never generated locally.
	 */
	@Id(column = "tag_id")
	@JsonProperty("tag_id")
	@NoAutoIncrement
	public long friendGroupId;

	@Column(column = "title")
	@JsonProperty("title")
	public String friendGroupName;

	/**
	 * The friend count is stored and decoded as a string, not a number.
	 */
	@Column(column = "_friend_sum")
	@JsonProperty("friend_sum")
	public String friendSum;

	@Column(column = "_full_sequencer")
	@JsonProperty("full_sequencer")
	public String fullSequencer;

	@Column(column = "_simple_sequencer")
	@JsonProperty("simple_sequencer")
	public String simpleSequencer;


	/**
	 * 获取好友分组名字
	 *
	 * @return 返回好友分组名字
	 */
	public String getFriendGroupName() {
		return friendGroupName;
	}

	/**
	 * 获取好友分组Id
	 *
	 * @return 返回好友分组Id
	 */
	public long getFriendGroupId() {
		return friendGroupId;
	}

	public void setName(String name) {
		this.friendGroupName = name;
	}

	public void setId(long id) {
		this.friendGroupId = id;
	}

	/**
	 * 修改分组名
	 *
	 * @param name
	 * @return true if modify name is successful;otherwise return false
	 * @throws DaoException
	 */
	public boolean updateFriendGroupName(String name) throws DaoException {
		// The data manager returns the renamed group, or null on failure, in which case this
		// object stays unchanged and false is returned. Any DaoException is passed on to the
		// caller.
		FriendDataManager operator = FriendManager.getInstance().getFriendDao();
		FriendGroup group = operator.renameFriendGroup(friendGroupId, name);
		if (group != null) {
			// Every field except the id is refreshed from the returned group, so this instance
			// reflects the rename and any count or sequencer values sent with it.
			friendGroupName = group.friendGroupName;
			friendSum = group.friendSum;
			fullSequencer = group.fullSequencer;
			simpleSequencer = group.simpleSequencer;
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel d, int flags) {
		// The write order must match the read order in CREATOR: id first, then name.
		d.writeLong(friendGroupId);
		d.writeString(friendGroupName);
	}

	public static final Parcelable.Creator<FriendGroup> CREATOR = new Parcelable.Creator<FriendGroup>() {
		@Override
		public FriendGroup createFromParcel(Parcel source) {
			// Fields that are not in the parcel keep their defaults: friendSum and both sequencers
			// stay null.
			FriendGroup group = new FriendGroup();
			group.friendGroupId = source.readLong();
			group.friendGroupName = source.readString();
			return group;
		}

		@Override
		public FriendGroup[] newArray(int size) {
			return new FriendGroup[size];
		}
	};

	@Override
	public boolean equals(Object o) {
		// A null argument or any other type falls back to Object identity, which gives false for
		// these.
		if (o == null || !(o instanceof FriendGroup))
			return super.equals(o);
		// Two groups with the same id are equal even when their names differ.
		return ((FriendGroup) o).getFriendGroupId() == friendGroupId;
	}

	@Override
	public String toString() {
		// The two parts are joined with no separator. For example, id 5 and name Work give
		// friendGroupId:5friendGroupName:Work.
		StringBuffer sb = new StringBuffer();
		sb.append("friendGroupId:").append(friendGroupId);
		sb.append("friendGroupName:").append(friendGroupName);
		return sb.toString();
	}
}
