/*
 * Models one chat group: Jackson fills it from server JSON, and the ORM annotations map it to a
 * local table with a unique index on the gid column. Most instance methods build a GroupDataSource
 * through GroupConfig.createOperator with the app context and ownerUri, then pass this group's gid
 * to it. Some of them also write results to the local store or refresh member rows through
 * GroupMember.reflashGroupMember. Every constructor fills ownerUri from the current user id, so
 * later calls act as that user. Equality and hashing use gid alone.
 */
package nd.sdp.android.im.sdk.group;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.smartcan.content.model.Dentry;
import com.nd.smartcan.content.model.ExtendUploadData;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.datatransfer.listener.IDataProcessListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import nd.sdp.android.im.contact.group.GroupConfig;
import nd.sdp.android.im.contact.group.GroupDataSource;
import nd.sdp.android.im.contact.group.GroupFileManager;
import nd.sdp.android.im.contact.group.GroupItem;
import nd.sdp.android.im.contact.group.GroupNotice;
import nd.sdp.android.im.contact.group.GroupSearchResult;
import nd.sdp.android.im.contact.group.PatchGroupApproveCont;
import nd.sdp.android.im.contact.group.PostGroupNotice;
import nd.sdp.android.im.contact.group.ResultGetGroupMemberList;
import nd.sdp.android.im.contact.group.ResultGroupInvite;
import nd.sdp.android.im.contact.group.groupFile.GroupFileSession;
import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.core.orm.frame.annotation.Column;
import nd.sdp.android.im.core.orm.frame.annotation.Id;
import nd.sdp.android.im.core.orm.frame.annotation.NoAutoIncrement;
import nd.sdp.android.im.core.orm.frame.annotation.Table;
import nd.sdp.android.im.core.orm.frame.annotation.Transient;
import nd.sdp.android.im.core.utils.LogUtils;
import nd.sdp.android.im.sdk.group.enumConst.GroupJoinResult;
import nd.sdp.android.im.sdk.group.enumConst.GroupMemberRole;
import nd.sdp.android.im.sdk.group.enumConst.GroupMessageConfig;

/**
 * 代表一个聊天群组。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Table(name= "contack_sdk_group_list", execAfterTableCreated = "CREATE UNIQUE INDEX IF NOT EXISTS contack_sdk_group_list_idx ON contack_sdk_group_list(_gid ASC)")
public class Group implements Parcelable {
    /**
     * Page size for the member paging loops. A page that returns fewer rows than this ends the
     * loop.
     */
    private final static int MAX_SIZE = 20;
	
	/**
	 * Key that modifyGroupDetail reads from the server's reply map. It is the same name the gname
	 * JSON property uses.
	 */
	public final static String GROUP_NAME = "gname";

	/** 群组gid字段 **/
	static final public String COLUMN_GID = "_gid";

	/** 群组群号字段 **/
	static final public String COLUMN_GROUP_NUMBER = "_gno";

	/** 群组名字段 **/
	static final public String COLUMN_GROUP_NAME = "_groupName";

    /** 群全量sequencer **/
    static final public String COLUMN_FULL_SEQUENCER = "_fullSequencer";

	/** 群增量sequencer **/
    static final public String COLUMN_SEQUENCER = "_sequencer";

	/** 角色字段 **/
	static final public String COLUMN_GRADE = "_grade";

    /** 群标志 **/
    static final public String COLUMN_TAG = "_tag";


	/** 群的convid**/
	static final public String COLUMN_CONVERSATION_ID = "_convid";

	/** 对应的服务器gid */
	@JsonProperty("gid")
	@Id(column = COLUMN_GID)
	@NoAutoIncrement
	long gid;
	
	/**
	 * Display name. Besides the constructors and parcel reading, only modifyGroupDetail changes
	 * it, and it does so on a row loaded from the store, not on this object.
	 */
	@JsonProperty("gname")
	@Column(column = COLUMN_GROUP_NAME)
	String groupName;

	/**
	 * Not stored in the table. It comes from SdkContext at construction and travels through the
	 * parcel, and it selects which user the operator calls run as.
	 */
	@Transient
    /** uri of the current user **/
    String ownerUri;

	/** group number */
	@Column(column = COLUMN_GROUP_NUMBER)
    String groupNumber;
	
	/** 角色(群组类型) */
	@Column(column = GroupMember.COLUMN_GRADE)
    public int grade;

    /**
     * Full and simple sequencers are read from JSON and stored, and modifyGroupDetail overwrites
     * them from the server's reply.
     */
    @JsonProperty("full_sequencer")
    @Column(column = COLUMN_FULL_SEQUENCER)
    String fullSequencer;

    @JsonProperty("simple_sequencer")
    @Column(column = COLUMN_SEQUENCER)
    String sequencer;

    /**
     * Read from JSON, stored, parcelled and returned by getTag, with no other use in this class.
     */
    @JsonProperty("tag")
    @Column(column = COLUMN_TAG)
    int tag;

	/** 消息会话id */
	@JsonProperty("convid")
	@Column(column = COLUMN_CONVERSATION_ID)
    String convid;

    /**
     * 群的消息免打扰配置
     */
    @Column(column = "_messageConfig")
    int messageConfigValue;
    /**
     * Has no column annotation, and the shown code sets it only in setGroupMessageConfig and
     * setMessageConfig, which keep it in step with messageConfigValue. Neither field is parcelled.
     */
    GroupMessageConfig messageConfig;


    /**
     * Holds whatever map setGroupDetail was given, as the same reference. Nothing else here reads
     * it, and it is not parcelled.
     */
    private Map<String, Object> mGroupDetail;

    /**
     * Used by the parcel reader, which then overwrites every parcelled field, ownerUri included.
     */
    public Group() {
        ownerUri = SdkContext.getUidString();

    }

    /**
     * The third argument is not read. messageConfig stays unset until one of its setters runs.
     */
    @Deprecated
    public Group(long groupId, String gName, GroupMessageConfig mGroupMessageConfig) {
        gid = groupId;
        groupName = gName;
        ownerUri = SdkContext.getUidString();

    }


    public Group(long pGroupId, String pGroupName) {
        gid = pGroupId;
        groupName = pGroupName;
        ownerUri = SdkContext.getUidString();
    }

	public Group(long pGroupId) {
		gid = pGroupId;
        ownerUri = SdkContext.getUidString();

	}

	/**
	 * * 获取群组id
	 * 
	 * @return
	 */
	public long getGid() {
		return gid;
	}
	
	/**
	 * 获取群组名字
	 * 
	 * @return
	 */
    public String getGroupName() {
		return groupName;
	}

	/**
	 * 获取和群组相关的角色(群的类型)
	 * 
	 * @return the role of current user in group.
	 */
	public GroupMemberRole getRole() {
		// Converts the stored integer grade into a role through the enum's own lookup.
		return GroupMemberRole.getGroupMemberRoleByValue(grade);
	}
	
	/**
	 * 获取群组群号
	 * 
	 * @return
	 */
	public String getGno() {
		return groupNumber;
	}

	/**
	 * @return conversation id
	 */
	public String getConvid() {
		return convid;
	}
	
	/**
	 * 获取群组扩展信息
	 * 
	 * @return
	 * @throws ResourceException
	 */
    public Map<String, Object> getGroupExtInfo() throws ResourceException {
        // Asks the operator for the properties each time it is called. Nothing is cached on this
        // object.
        return GroupConfig.createOperator(SdkContext.getAppContext(), ownerUri)
                .fetchGroupProperties(gid);
	}
	
	/**
	 * 获得群组成员
	 * 
	 * @param start 起始位置
	 * @param size  成员个数
	 * @return
	 * @throws ResourceException
	 */
    public List<GroupMember> getMembersByPage(int start, int size) throws ResourceException {
        // Fetches one remote page, saves that same list locally for this gid, and returns it.
        GroupDataSource op = GroupConfig.createOperator(SdkContext
                .getAppContext(), ownerUri);
        ResultGetGroupMemberList ret = op.fetchGroupMemberList(gid, start, size);
		op.saveGroupMembers(gid, ret.getList());
		return ret.getList();
	}

	/**
	 * 获取群组的所有成员
	 * 
	 * @return
	 * @throws ResourceException
	 */
    public List<GroupMember> getMembersAll() throws ResourceException {
		// Pulls remote pages of MAX_SIZE until a page is short. For 45 members the pages start at
		// 0, 20 and 40 and hold 20, 20 and 5 rows, and the short page stops the loop. For exactly
		// 40 members a third, empty page is fetched before the loop stops. A null reply ends the
		// loop with the rows gathered so far.
		int maxSize = MAX_SIZE;
		int start = 0;
		ResultGetGroupMemberList ret = null;
        GroupDataSource op = GroupConfig.createOperator(SdkContext
                .getAppContext(), ownerUri);
		List<GroupMember> list = new ArrayList<GroupMember>();
		do {
			ret = op.fetchGroupMemberList(gid, start, maxSize);
			if (ret != null) {
				list.addAll(ret.getList());
				start += maxSize;
			}

		} while ((ret != null) && (ret.getList().size() >= MAX_SIZE));
		// Saves everything once, after paging ends, and not page by page.
		op.saveGroupMembers(gid, list);
		return list;

	}

	/**
	 * 从本地数据库获取所有群成员
	 * <p>
     * 获取数据库中的全部联系人时，每次查询20条内容。
 	 * </p>
	 * @return
	 * @throws ResourceException
	 */
	public List<GroupMember> getMembersAllFromDb() throws ResourceException {
        // Uses the same paging as getMembersAll but against the local store, and saves nothing. A
        // null or empty page stops the loop without moving start.
        GroupDataSource operator = GroupConfig.createOperator(SdkContext
                .getAppContext(), ownerUri);

		List<GroupMember > groupMembers = new ArrayList<>();

		List<GroupMember> tempList;
		int start=0;
		do{
			tempList = operator.getMembersPage(gid, start, MAX_SIZE);

			if (tempList != null && tempList.size() > 0) {
				groupMembers.addAll(tempList);
				start += MAX_SIZE;
			}
		}while (tempList != null && tempList.size() >= MAX_SIZE);

		return groupMembers;
	}

	/**
	 * 从本地数据库获取群成员
	 * 
	 * @param start 起始偏移量
	 * @param size 获取数量
	 * @return
	 * @throws ResourceException
	 */
    public List<GroupMember> getMembersFromDb(int start, int size) throws ResourceException {
        List<GroupMember> list = null;
        // A negative start or a non-positive size returns null without touching the store.
        if (start >= 0 && size > 0) {
            GroupDataSource operator = GroupConfig.createOperator(SdkContext
                    .getAppContext(), ownerUri);
            list = operator.getMembersPage(gid, start, size);
        }
        return list;

    }

	/**
	 * 在群组中获取指定组员
	 * 
	 * @param pUid 需要获取的组员user id
	 * @return
	 */
    public GroupMember getGroupMemberByUid(final String pUid) {
        // Runs as the user SdkContext reports at call time, not as ownerUri, and reads the member
        // for this gid.
        final GroupMember ret = GroupConfig.createOperator(SdkContext.getAppContext(),
                SdkContext.getUidString()).getGroupMember(gid, pUid);
        return ret;
    }


    /**
     * Sends the invite, then returns a map from each join result to its uid list. The accepted
     * members' local rows are refreshed on a separate thread, so the map can come back before
     * those rows are updated. A null server reply gives a null map.
     */
    public Map<GroupJoinResult, List<String>> inviteMembers(String... pUris) throws ResourceException {
        long lPre = System.currentTimeMillis();
		ResultGroupInvite ret = GroupConfig.createOperator(SdkContext.getAppContext(), ownerUri).
                inviteMembers(gid, pUris);
        long l = System.currentTimeMillis();
        LogUtils.info("perf2  invite cost:" + (l - lPre));

        Map<GroupJoinResult, List<String>> map = null;
        if (ret != null) {
            if (ret.getAddedUids() != null) {
                final List<String> listUid = ret.getAddedUids();
                // The thread is started and never joined. Callers get no signal when the refresh
                // ends.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        long lPre = System.currentTimeMillis();
                        try {
                            // The try wraps the whole loop, so the first failing refresh is logged
                            // and the remaining uids are skipped.
                            for (int i = 0; i < listUid.size(); i++) {
                                GroupMember.reflashGroupMember(gid, listUid.get(i));
                            }
                        } catch (Exception e) {
                            LogUtils.error("Group", e);
                        }

                        LogUtils.info("perf2 refresh " + (System.currentTimeMillis() - lPre));
                    }
                }).start();
            }
            // Holds the three server lists exactly as returned, under accepted, pending approval
            // and rejected.
            map = new HashMap<GroupJoinResult, List<String>>();
            map.put(GroupJoinResult.GroupJoinAccepted, ret.getAddedUids());
            map.put(GroupJoinResult.GroupJoinPendingApprove, ret.getUnconfirmed());
            map.put(GroupJoinResult.GroupJoinRejected, ret.getUnacceptedUids());
            long l1 = System.currentTimeMillis();
            LogUtils.info("perf2 total:" + (l1 - lPre));
        }

        return map;
    }
	
	/**
	 * 从群中删除指定成员
	 * 
	 * @param pUid 待删除成员 uri
	 * @throws ResourceException
	 */
    public boolean removeMember(String pUid) throws ResourceException {
        // Delegates removal for this gid. Whatever local cleanup happens is left to the operator.
        GroupDataSource op = GroupConfig.createOperator(SdkContext
                .getAppContext(), ownerUri);
		return op.removeMember(gid, pUid);
	}

	/**
	 * 审批入群请求
	 * 
	 * @param pRequestId group request id
	 * @param accept「true」同意<br/>「false」拒绝
	 * @return 总是返回true
	 * @throws ResourceException
	 */
    public boolean approveMember(String pRequestId, boolean accept) throws ResourceException {
		// Encodes the decision as 1 for accept and 0 for reject in the request body.
		PatchGroupApproveCont req = new PatchGroupApproveCont();
		if (accept) {
			req.setAgree(1);
		} else {
			req.setAgree(0);
		}
        GroupConfig.createOperator(SdkContext.getAppContext(), ownerUri).
                approveJoinRequest(pRequestId, gid, req);

		// The operator's result is not read, so true comes back whenever no exception propagates.
		return true;

	}

	/**
	 * 为群组增加管理员
	 * 
	 * @param pUidArr 需要增加的管理员uid
	 * @return true 增加成功
	 * @throws ResourceException
	 */
    public boolean addAdmins(String... pUidArr) throws ResourceException {
		// Only after the server accepts the change is each uid's row refreshed from the server,
		// one at a time on this thread.
		boolean result = false;
        if (GroupConfig.createOperator(SdkContext.getAppContext(), ownerUri).
                addAdmins(gid, pUidArr)) {
			for (String i : pUidArr) {
				GroupMember.reflashGroupMember(gid, i);
			}
			result = true;
		}
		return result;

	}

	/**
	 * 为群组解除管理员
	 * 
	 * @param pUid
	 * @return
	 * @throws ResourceException
	 */
    public boolean removeAdmin(String pUid) throws ResourceException {
		// Refreshes the member's local row only when the server reports success. Otherwise it
		// returns false.
		boolean result = false;
        if (GroupConfig.createOperator(SdkContext.getAppContext(), ownerUri).
                removeAdmin(gid, pUid)) {
			GroupMember.reflashGroupMember(gid, pUid);
			result = true;
		}
		return result;

	}

	/**
	 * 转让群组
	 * 
	 * @param pUri
	 * @return
	 * @throws ResourceException
	 */
    public boolean transferGroupOwner(String pUri) throws ResourceException {
        // The operator is built for pUri, the uid being handed ownership, rather than for
        // ownerUri. After a successful transfer a normal member role is set for this gid, and
        // pUri's row is reloaded from the server.
        GroupDataSource op = GroupConfig.createOperator(SdkContext
                .getAppContext(), pUri);
        boolean result = false;
        if (op.transferOwner(gid, pUri)) {
			// 设定角色
			op.setMemberRole(gid, GroupMemberRole.GroupMemberRoleNormal);
			// 重新加载角色
			GroupMember.reflashGroupMember(gid, pUri);
			result = true;
		}
		return result;

	}
	
	/**
	 * 发布群组公告
	 * 
	 * @param pTitle 公告内容
	 * @throws ResourceException
	 */
    public GroupNotice postNotice(String pTitle) throws ResourceException {
		// Wraps the text in a notice request for this gid and returns the server's notice object.
		PostGroupNotice req = new PostGroupNotice();
		req.setNotice(pTitle);
        return GroupConfig.createOperator(SdkContext.getAppContext(), ownerUri).
                postGroupNotice(gid, req);
	}

	/**
	 * @param nid
	 * @param pTitle
	 */
    public void modifyNotice(long nid, String pTitle) throws ResourceException {
		// Sends the new text for notice nid and returns nothing.
		PostGroupNotice req = new PostGroupNotice();
		req.setNotice(pTitle);
        GroupConfig.createOperator(SdkContext.getAppContext(), ownerUri).
                updateGroupNotice(gid, nid, req);
	}

	/**
	 * @param nid
	 * @param pTitle
	 * @return
	 * @throws ResourceException
	 */
    public GroupNotice deleteNotice(long nid, String pTitle) throws ResourceException {
		// Sends the text along with the delete request, and returns the notice object the operator
		// gives back.
		PostGroupNotice req = new PostGroupNotice();
		req.setNotice(pTitle);
        return GroupConfig.createOperator(SdkContext.getAppContext(), ownerUri).
                deleteNotice(gid, nid, req);

	}

	/**
	 * 获取公告
	 * 
	 * @param start
	 * @param size
	 */
    public GroupSearchResult getNoticebyPage(int start, int size) {
        // Declares no checked exception, unlike most remote calls in this class.
        GroupSearchResult ret = GroupConfig.createOperator(SdkContext.getAppContext(), ownerUri).
                getNotices(gid, start, size);
		return ret;

	}

	/**
	 * 用新的信息更新群资料
	 * 
	 * @param values
	 * @throws ResourceException
	 */
    public Map<String, Object> modifyGroupDetail(Map<String, Object> values) throws ResourceException {
        // Sends the changed properties. A non-null reply means success, and only then is local
        // data rewritten.
        GroupDataSource op = GroupConfig.createOperator(SdkContext.getAppContext(), ownerUri);
        Map<String, Object> ret = op.setGroupProperty(gid, values);

		// 如果发送成功，修改本地的信息
        if (ret != null) {
			// String.valueOf turns a missing key into the text "null", so the reply is expected to
			// carry gname, full_sequencer and simple_sequencer.
			String remoteGroupName = String.valueOf(ret.get(GROUP_NAME));
            String fullSequencer = String.valueOf(ret.get("full_sequencer"));
            String simpleSequencer = String.valueOf(ret.get("simple_sequencer"));


            // The local row is read and saved again with the new name and sequencers. Other
            // fields come from the stored row, not from this object.
            Group group = op.getLocalGroup(gid);
			group.groupName = remoteGroupName;
            group.fullSequencer = fullSequencer;
            group.sequencer = simpleSequencer;

            // Writes back the reloaded row, not this instance.
            op.saveGroup(group);
        }
        return ret;
    }

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * 写入parcel
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match readGroup: gid, groupNumber, tag, grade, groupName, convid,
		// ownerUri. Sequencers, message config and the detail map are not carried.
		dest.writeLong(gid);
		dest.writeString(groupNumber);
		dest.writeInt(tag);
		dest.writeInt(grade);
		dest.writeString(groupName);
		dest.writeString(convid);
        dest.writeString(ownerUri);
	}
	
	/**
	 * Rebuilds a Group from a parcel by reading in the order writeToParcel wrote.
	 */
	public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator() {
		public Group createFromParcel(Parcel in) {
			return readGroup(in);
		}

		public Group[] newArray(int size) {
			return newGroupArray(size);
		}

		private Group readGroup(Parcel in) {
			Group group = new Group();
			group.gid = in.readLong();
			group.groupNumber = in.readString();
			group.tag = in.readInt();
			group.grade = in.readInt();
			group.groupName = in.readString();
			group.convid = in.readString();
            // Replaces the current user id that the no-argument constructor set with the sender's
            // ownerUri.
            group.ownerUri = in.readString();
			return group;
		}

		private Group[] newGroupArray(int size) {
			return new Group[size];
		}
	};

    /**
     * Returns one page of join requests for this gid, as the operator provides it.
     */
    public List<GroupItem> getGroupJoinRequestListByPage(int start, int count) {
        return GroupConfig.createOperator(SdkContext.getAppContext(), ownerUri)
                .getJoinRequests(gid, start, count);
    }


    /**
     * 获取群消息屏蔽设置状态
     * @return the value of mask
     */
    public int getGroupMessageConfig() {
       // Returns the stored integer, which may differ from messageConfig if the two were not set
       // through the setters.
       return messageConfigValue;
    }

    /**
     * Changes only this object. There is no server call and no save, unlike setMessageConfig.
     */
    public void setGroupMessageConfig(int messageConfigValue) {
        this.messageConfigValue = messageConfigValue;
        this.messageConfig = GroupMessageConfig.getGroupMessageConfigByValue(messageConfigValue);
    }

    /**
     * 获取会话的消息屏蔽设置
     * @return
     */
    public GroupMessageConfig getMessageConfig() {
        return messageConfig;
    }


    /**
     * @return 群组全量sequencer
     */
    public String getFullSequencer(){
        return this.fullSequencer;
    }

    /**
     * @return 群组增量sequencer
     */
    public String getSequencer(){
        return this.sequencer;
    }

    /**
     * 设置会话屏蔽状态
     *
     * @param messageConfig
     * @return
     */
    public GroupMessageConfig setMessageConfig(GroupMessageConfig messageConfig) {
        //发送请求,修改
        GroupDataSource operator = GroupConfig.createOperator(SdkContext.getAppContext(), ownerUri);
        // The server is updated first. The fields and the local store change only after it reports
        // success, and a refusal leaves all of them unchanged and returns null.
        if (operator.setConversationMessageConfig(this.gid, ownerUri, messageConfig)) {
            this.messageConfig = messageConfig;
            this.messageConfigValue = messageConfig.getIntValue();
            //update local data
            operator.setMessageConfig(this.gid, this.messageConfig);
            return this.messageConfig;
        }
        return null;
    }

    /**
     * 上传群头像
     *
     * @param absolutePath
     * @param context
     * @param irdProcessListener
     */
    public void setGroupAvatar(String absolutePath, Context context, IDataProcessListener irdProcessListener) throws Exception {
        // With no file session for this gid the method does nothing and reports nothing.
        GroupFileSession session = GroupFileManager.getInstance().getSession(gid);
        if(session!=null) {
            // For gid 1001 the file is 1001.jpg, uploaded under the session key as key/1001.jpg.
            String name = gid + ".jpg";
            Dentry Cdentry = new Dentry.DentryBuilder().setName(name).setOtherName(name).
                    setScope(1).setPath(session.getSessionKey()).build();
            ExtendUploadData extendUploadData = new ExtendUploadData();
            extendUploadData.setExpireDays(0);
            extendUploadData.setFilePath(session.getSessionKey() + '/' + name);
            // UUID.fromString throws IllegalArgumentException if the session id is not in UUID
            // form.
            Cdentry.upload(absolutePath, extendUploadData, context, UUID.fromString(session.getSessionId()), irdProcessListener);
        }
    }

    public int getTag() {
        return tag;
    }

    public void setGroupDetail(Map<String, Object> pGroupDetail) {

        this.mGroupDetail = pGroupDetail;
    }

    public Map<String, Object> getGroupDetail() {
        return mGroupDetail;
    }

    /**
     * Two groups are equal when they have the same runtime class and gid. Name, role and config
     * are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Group group = (Group) o;

        return gid == group.gid;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit gid into an int the way Long.hashCode does. For gid 2^32+1 the high
        // word 1 XOR the low word 1 gives 0.
        return (int) (gid ^ (gid >>> 32));
    }
}
