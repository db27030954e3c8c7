/*
 * Models one member of a group, filled from server JSON or a detail map and stored one row per
 * member in the group member table. The row id is gid followed by uri, built by createId.
 * reflashGroupMember is the refresh path: it fetches the member's detail map from the server,
 * copies it in through applyDetail, builds the id and saves the row. Equality and hashing use gid,
 * id and uri, while sorting uses uri alone. Only gid, uri and grade are parcelled.
 */
package nd.sdp.android.im.sdk.group;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.smartcan.core.restful.ResourceException;

import java.util.Map;

import nd.sdp.android.im.contact.group.GroupConfig;
import nd.sdp.android.im.contact.group.GroupDataSource;
import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.core.orm.frame.annotation.Column;
import nd.sdp.android.im.core.orm.frame.annotation.Id;
import nd.sdp.android.im.core.orm.frame.annotation.NoAutoIncrement;
import nd.sdp.android.im.core.orm.frame.annotation.Table;
import nd.sdp.android.im.core.orm.frame.annotation.Transient;
import nd.sdp.android.im.sdk.group.enumConst.GroupMemberRole;

@JsonIgnoreProperties(ignoreUnknown = true)
@Table(name = GroupMember.GROUP_MEMBER_TABLE_NAME, execAfterTableCreated = "CREATE INDEX contack_group_member_idx on contack_group_member(_gid ASC);")
public class GroupMember implements Parcelable, Comparable<GroupMember> {
	
	/**
	 * Names the member table. The uri and grade keys are the map keys applyDetail reads from a
	 * server detail map.
	 */
	public static final String GROUP_MEMBER_TABLE_NAME = "contack_group_member";
	public static final String GROUP_MEMBER_URI = "uri";
	public static final String GROUP_MEMBER_GRADE = "grade";
	
	static final public String COLUMN_GID = "_gid";
	static final public String COLUMN_URI = "_uri";
	static final public String COLUMN_GRADE = "_grade";
	static final public String COLUMN_NOTE = "_note";
	static final public String COLUMN_ADDTYPE = "_addtype";
	/**
	 * Kept only in memory through its getter and setter. It is not stored or parcelled.
	 */
	@Transient
    private String nameSimpleSequencer;

    public String getNameSimpleSequencer() {
        return nameSimpleSequencer;
    }

    public void setNameSimpleSequencer(String nameSimpleSequencer) {
        this.nameSimpleSequencer = nameSimpleSequencer;
    }

    //通过gid和uri创建

    @JsonIgnore
	@Id(column = "_id")
	@NoAutoIncrement
	String id;

    /**
     * Together with uri, it makes up the row id through createId.
     */
    @Column(column = COLUMN_GID)
	public long gid;

    /**
     * Member identifier. equals, hashCode and compareTo all dereference it, so it must be non-null
     * before any of them is used.
     */
    @JsonProperty("uri")
    @Column(column = COLUMN_URI)
	String uri;

    /**
     * @see #GROUP_ADDTYPE_OTHER
     * @see #GROUP_ADDTYPE_ACTIVE
     * @see #GROUP_ADDTYPE_SYS
     */
    @JsonProperty("add_type")
	@Column(column = COLUMN_ADDTYPE)
	private int mAddType;
	
	/**
	 * Raw role value, converted by getRole and set by setRole.
	 */
	@JsonProperty("grade")
	@Column(column = COLUMN_GRADE)
	int grade;


    @JsonProperty("note")
	@Column(column = COLUMN_NOTE)
	String note;

	
    /**
     * Must run after gid and uri are set. For gid 42 and uri "abc" the id is "42abc".
     */
    public String createId() {
        id = gid + uri;
		return id;
	}

	/**
	 * 获取群id
	 * @return
	 */
	public long getGid() {
		return gid;
	}

	/**
	 * 获取成员uri
	 * @return 成员uri
	 */
	public String getUri() {
		return uri;
	}
	
	/**
	 * 获取成员备注昵称
	 * @return 成员备注昵称
	 */
	public String getNote() {
		return note;
	}
	
	/**
	 * 设置备注昵称
	 * @param note
	 */
	public void setNote(String note) {
		this.note = note;
	}
	
	/**
	 * 获取成员类型
	 * 
	 * @return
	 */
	public GroupMemberRole getRole() {
		// Converts grade through the enum's own lookup, the same way Group.getRole does.
		return GroupMemberRole.getGroupMemberRoleByValue(grade);
	}

    /**
     * Changes only this object, and nothing is saved.
     */
    public void setRole(GroupMemberRole role) {
		grade = role.getIntValue();
	}

	/**
	 * @param uri
	 */
    public void setUri(String uri) {
		this.uri = uri;
	}

	/**
	 * 获取成员额外信息
	 * @return member map
	 */
    public Map<String, Object> getMemberExtInfo() {
        // Fetches from the server on each call, acting as the current user.
        String currUri = SdkContext.getUidString();
        return GroupConfig.createOperator(
                SdkContext.getAppContext(), currUri).fetchMember(gid, uri);
	}
	/**
	 * The keys are not read. The full map from the method above is returned.
	 */
	public Map<String, Object> getMemberExtInfo(String... keys) {
        return getMemberExtInfo();
	}
	
	/**
	 * 修改成员信息
	 * @param values
	 * @throws ResourceException
	 */
    public boolean modifyGroupMember(Map<String, Object> values) throws ResourceException {
        // Acts as the member's own uri rather than the current user. A null or empty uri returns
        // false without sending any request.
        boolean result = false;
        if (getUri() != null && !TextUtils.isEmpty(getUri())) {
            String currentUri = getUri();
            GroupDataSource operator = GroupConfig.createOperator(
                    SdkContext.getAppContext(), currentUri);
            boolean isOk = operator.patchMember(gid, currentUri, values);
            if (isOk) {
				// Takes the note from the sent values. If the map has no note key the note becomes
				// null, and a value that is not a String throws ClassCastException.
				this.note = (String) values.get("note");
                operator.updateGroupMember(this);
                result = true;
            }
        }
        return result;
	}
	
	/**
	 * 更新内部数据，组成员的数据
	 * @param groupMemberDetail
	 */
    /*package*/ void applyDetail(long gid, Map<String, Object> groupMemberDetail) {
        // The grade key is required. Its value is parsed from its text, so both 3 and "3" work.
        // add_type is optional, and when it is absent the current add type stays.
        this.gid = gid;
        uri = (String) groupMemberDetail.get(GROUP_MEMBER_URI);
		grade = Integer.parseInt(groupMemberDetail.get(GROUP_MEMBER_GRADE).toString());
		note = (String) groupMemberDetail.get("note");
		if(groupMemberDetail.containsKey("add_type")){
			mAddType = Integer.parseInt(groupMemberDetail.get("add_type").toString());
		}
	}


    /**
     * Add-type codes as listed in the field's see tags.
     */
    public final static int GROUP_ADDTYPE_OTHER = 1;

    public final static int GROUP_ADDTYPE_ACTIVE = 2;

    public final static int GROUP_ADDTYPE_SYS = 3;
    public int getAddType() {
        return mAddType;
    }
    public void setAddType(int addType) {
        mAddType  = addType;
    }

	/**
	 * 从服务器端刷新本地保存的组员信息
	 * 
	 * @param gid
	 * @param uri
     */
    public static GroupMember reflashGroupMember(long gid, String uri) {
        // Returns null and saves nothing when the server gives no detail.
        String currUri = SdkContext.getUidString();
        GroupDataSource operator = GroupConfig.createOperator(SdkContext
                .getAppContext(), currUri);
        Map<String, Object> detail = operator.fetchMember(gid, uri);
        GroupMember member = null;
        if (detail != null) {
            member = new GroupMember();
            member.applyDetail(gid, detail);
            // Runs after applyDetail, because the id is built from the gid and uri that
            // applyDetail sets.
            member.createId();
            operator.saveGroupMember(member);
		}

        return member;
	}

	@Override
    public int describeContents() {
		return 0;
	}

	@Override
    public void writeToParcel(Parcel dest, int flags) {
		// Writes only gid, uri and grade, so id, note and add type are lost across a parcel.
		dest.writeLong(gid);
		dest.writeString(uri);
		dest.writeInt(grade);
	}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GroupMember)) return false;

        GroupMember that = (GroupMember) o;

        // TextUtils.equals treats two null ids as equal, so members whose ids were never created
        // still compare on gid and uri.
        return gid == that.gid && TextUtils.equals(id, that.id) && uri.equals(that.uri);

    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, with a null id contributing 0.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (int) (gid ^ (gid >>> 32));
        result = 31 * result + uri.hashCode();
        return result;
    }

    @Override
    public int compareTo(GroupMember another) {
        // Orders by plain String comparison of uri, which is case-sensitive and ignores gid.
        return getUri().compareTo(another.getUri());
    }
}
