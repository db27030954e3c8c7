/*
 * Serves as the single process-wide entry point for the local user's groups: it wraps one
 * GroupDataSource for local reads and remote requests, holds the listener lists, and pushes
 * changes to them. Leaving a group follows a fixed order: the remote call first, then the
 * conversation, the filterGroups entry, and the stored group and member rows are cleared, then
 * GroupChangedObserver callbacks are queued. Related-group methods share the same data source and
 * notify RelatedGroupObserver instances on the Android main thread. Creating the enum instance
 * also registers one GroupSystemMessageHandler for the group system notification types. The
 * Observable helpers chain local reads with a detail modification without choosing threads.
 */
package nd.sdp.android.im.sdk.group;

import android.support.v4.util.Pair;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ResourceException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import nd.sdp.android.im.contact.group.GroupConfig;
import nd.sdp.android.im.contact.group.GroupDataSource;
import nd.sdp.android.im.contact.group.GroupDetail;
import nd.sdp.android.im.contact.group.GroupHelper;
import nd.sdp.android.im.contact.group.GroupIdCache;
import nd.sdp.android.im.contact.group.GroupInnerUtil;
import nd.sdp.android.im.contact.group.GroupUserConf;
import nd.sdp.android.im.contact.group.ResultUserReq;
import nd.sdp.android.im.contact.group.UserConfirmGroupInviteesCont;
import nd.sdp.android.im.contact.group.handler.GroupSystemMessageHandler;
import nd.sdp.android.im.contact.group.local_model.AidGroupDb;
import nd.sdp.android.im.contact.group.local_model.RelatedGroup;
import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.core.im.conversation.ConversationImpl;
import nd.sdp.android.im.core.im.imCore.businessProcessor.BusinessProcessor;
import nd.sdp.android.im.core.im.imCore.businessProcessor.BusinessProcessorFactory;
import nd.sdp.android.im.core.noDisturb.NoDisturbClearer;
import nd.sdp.android.im.core.orm.frame.exception.DbException;
import nd.sdp.android.im.core.utils.StringUtils2;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.group.enumConst.GroupJoinRequestPolicy;
import nd.sdp.android.im.sdk.group.enumConst.GroupJoinResult;
import nd.sdp.android.im.sdk.group.enumConst.GroupPrivacy;
import nd.sdp.android.im.sdk.group.enumConst.GroupSearchType;
import nd.sdp.android.im.sdk.group.enumConst.GroupTag;
import nd.sdp.android.im.sdk.group.enumConst.RelatedGroupStatus;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.SystemNotify;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * 群管理类<br>
 * 特性:<br>
 * 1.更新：调用需要网络的接口函数需要在非UI线程中运行<br>
 * 2.读取：可以在UI线程中调用获取本地缓存数据<br>
 * 
 */
public enum MyGroups {
	/**
	 * 单例
	 */
	INSTANCE;

	/**
	 * @return 获取我的群配置,获取失败返回null
	 */
	public GroupPrivacy getMyGroupsPrivacy()  {
		// Reads the stored configuration for the current user id; a missing record yields null
		// rather than a default privacy.
		GroupUserConf ret = mOper.getUserConf(SdkContext.getUidString());
		return ret != null ? GroupPrivacy.getGroupPrivacyByValue(ret
				.getPrivacy()) : null;
	}

	/**
	 * 设置我的群配置
	 * 
	 * @param groupPrivacy
	 *            群配置
	 * @return 群配置
	 * @throws ResourceException
	 */
	public GroupPrivacy setMyGroupsPrivacy(GroupPrivacy groupPrivacy)
			throws ResourceException {
		// The request carries only the privacy int. Success is signalled by setUserConf returning
		// normally, so the returned value is the argument echoed back, not a value read from the
		// server; a null groupPrivacy throws NullPointerException before any request.
		GroupUserConf reqCont = new GroupUserConf();
		reqCont.setPrivacy(groupPrivacy.getIntValue());
		mOper.setUserConf(SdkContext.getUidString(), reqCont);
		// 无抛异常时，请求发送成功
		return groupPrivacy;
	}

	/**
	 * @return 获取我所加入的群组列表（分页读取本地数据）
	 */
	public List<Group> getGroupList() {
		// Pages through local storage PAGE_SIZE rows at a time. With 250 groups the calls are
		// (0,100), (100,100), (200,100); the last returns 50, fewer than 100, so the loop stops.
		// With exactly 200 a third call is still made and must return an empty list or null to end
		// the loop.
		int start = 0;
		int size = PAGE_SIZE;
		List<Group> result = new ArrayList<Group>();
		while (true) {
			List<Group> ret = mOper.getLocalGroups(start, size);
			// A null page ends the walk and keeps whatever earlier pages produced.
			if (ret == null) {
				return result;
			}
			for (Group group : ret) {
				// Each loaded group is stamped with the local user id; getRecentGroups does not do
				// this.
				group.ownerUri = SdkContext.getUidString();
			}
			result.addAll(ret);
			if (ret.size() < size) {
				break;
			}
			start += size;
		}
		return result;
	}

	public Group getGroupByConversationId(String convid) {
		// Null or empty ids get null without touching storage.
		if (convid == null || convid.isEmpty())
			return null;
		Group g = mOper.getGroupByConvId(convid);
		return g;
	}

	public List<Group> getRecentGroups() {
		return mOper.getAllGroups();
	}

	/**
	 * 创建一个群组
	 * 
	 * @param name
	 *            群名
	 * @param introduction
	 *            群介绍
	 * @param groupPrivacy
	 *            群权限
	 * @param uris
	 *            受邀群成员
	 * @return Group 群组实例
	 * @throws ResourceException
	 */
	public Group createGroup(final String name, final String introduction,
			GroupJoinRequestPolicy groupPrivacy, List<String> uris)
			throws ResourceException {
		// If this remote call throws, nothing is saved and no listener is told.
		GroupDetail ret = mOper.createGroup(name, introduction, groupPrivacy,
				uris, 0);
		Group group = new Group();
		group.convid = ret.getConversationId();
		// groupNumber is the numeric group id as text, e.g. id 12345 gives "12345".
		group.groupNumber = "" + ret.getGroupId();
		group.groupName = ret.getGroupName();
		group.gid = ret.getGroupId();
		group.fullSequencer = ret.getFullSequencer();
		group.sequencer = ret.getSequencer();
		group.tag = ret.getTag();
		// Compares the owner id as a long, so a non-numeric local uid string throws
		// NumberFormatException here; for a non-owner, grade keeps whatever a new Group starts
		// with.
		if(ret.getOwnerUri() == Long.parseLong(SdkContext.getUidString())){
			// 群主
			group.grade = 3;
		}
		// The group is stored locally before the member refresh starts and before any listener
		// sees it.
		mOper.saveGroup(group);
		// The member refresh runs on an io thread and is not awaited, so createGroup returns, and
		// listeners are called, possibly before the member list is loaded.
		Observable.create(new Observable.OnSubscribe<Void>() {
			@Override
			public void call(Subscriber<? super Void> t) {
				GroupMember.reflashGroupMember(group.getGid(), group.ownerUri);
				t.onCompleted();
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe();
		
		// Listeners are copied first so one that adds or removes itself inside onAddGroup does not
		// disturb this loop; unlike dismissGroup and quitGroup, they are called synchronously on
		// the caller's thread.
		Vector<GroupChangedObserver> observers = new Vector<GroupChangedObserver>();
		observers.addAll(MyGroups.getInstance().groupChangedListeners);
		for (GroupChangedObserver listener : observers) {
			listener.onAddGroup(group);
		}
		return group;
	}

	/**
	 * 加入群组
	 * 
	 * @param gid
	 *            群组id
	 * @param message
	 *            验证消息
	 * @return GroupJoinResult 加群结果
	 * @throws ResourceException
	 *             远程调用异常
	 */
	public GroupJoinResult joinGroup(long gid, String message)
			throws ResourceException {
		// The group and its members are stored locally only when the result maps to
		// GroupJoinAccepted; any other result leaves local data untouched.
		ResultUserReq ret = mOper.requestJoin(gid, message);
		if (GroupJoinResult.getGroupJoinResultByValue(ret.getResult()) == GroupJoinResult.GroupJoinAccepted) {
			Group group = mOper.getGroup(gid);
			// If the accepted group cannot be fetched, nothing is stored but the accepted result
			// is still returned.
			if (group != null) {
				mOper.saveGroupMembers(gid, group.getMembersAll());
				mOper.saveGroup(group);
			}
		}
		return GroupJoinResult.getGroupJoinResultByValue(ret.getResult());
	}

	/**
	 * 同意/拒绝加群
	 * 
	 * @param gid
	 * @param uri
	 * @param accept
	 *            true 同意 false 拒绝
	 * @return true 请求成功（失败时抛出异常）
	 * @throws ResourceException
	 */
	public boolean approveGroupInvitation(long gid, String uri, boolean accept)
			throws ResourceException {
		UserConfirmGroupInviteesCont req = new UserConfirmGroupInviteesCont();
		// Maps accept to the agree flag 1 and reject to 0.
		if (accept) {
			req.setAgree(1);
		} else {
			req.setAgree(0);
		}
		mOper.confirmInvitees(gid, req);

		// Failure surfaces only as ResourceException from confirmInvitees, so a normal return is
		// always true.
		return true;
	}

	/**
	 * 解散群组
	 * 
	 * @param groupId
	 *            群组id
	 * @return true 解散群组成功
	 * @throws ResourceException
	 *             远程调用异常
	 */
	public boolean dismissGroup(final long groupId) throws ResourceException {
		// The conversation id is read from the local group before the local group is cleared
		// further down; an unknown group leaves it null.
		Group group = this.getLocalGroupByGid(groupId);
		String conversationId = null;
		if (group != null) {
			conversationId = group.getConvid();
		}
		Logger.d("chatLog", "dismissGroup:" + groupId + ",conversationId:" + conversationId);
		// The remote dismissal runs first; if it throws ResourceException, the conversation,
		// filter entry, stored group and members all stay as they were.
		mOper.dismissGroup(groupId);
		
		Conversation conversation = _IMManager.instance.getConversation(conversationId);
		if(conversation != null){
			((ConversationImpl)conversation).removeFromList();
		}
		Logger.d("chatLog", "dismissGroup:" + groupId + ",conversation:" + conversation);
		// Local cleanup runs in this order: conversation list, filterGroups, group row, then
		// members; deleteLocalMembers gets a null uri here, whereas quitGroup passes the local
		// user's uid.
		getInstance().filterGroups.remove(conversationId);
		mOper.clearGroup(groupId);
		mOper.deleteLocalMembers(groupId, (String) null);
		// Each listener's onRemoveGroup is queued to the Android main thread, so the method
		// returns before listeners have run; an exception from a listener goes to the error
		// action, which prints it.
		Observable.from(MyGroups.getInstance().groupChangedListeners)
				.observeOn(AndroidSchedulers.mainThread()).subscribe(
						new Action1<GroupChangedObserver>() {
							@Override
							public void call(GroupChangedObserver pIGroupChangedObserver) {
								pIGroupChangedObserver.onRemoveGroup(groupId);
							}
						}, new Action1<Throwable>() {
							@Override
							public void call(Throwable t) {
								t.printStackTrace();
							}
						});

		return true;
	}

	/**
	 * 退出群组
	 * 
	 * @param groupId
	 *            群组id
	 * @return true 退出成功 false 退出失败
	 */
	public boolean quitGroup(final long groupId) {
		// Any exception from any step is caught below and reported as false, after whichever steps
		// had already completed.
		try {
			Group group = this.getLocalGroupByGid(groupId);
			String conversationId = null;
			if (group != null) {
				conversationId = group.getConvid();
				// The no-disturb setting is cleared before the remote quit call, and only when the
				// group is known locally.
				NoDisturbClearer.clearNoDisturb(conversationId);
			}
			mOper.quitGroup(groupId, SdkContext.getUidString());
			Conversation conversation = _IMManager.instance.getConversation(conversationId);
			if(conversation != null){
				((ConversationImpl)conversation).removeFromList();
			}
			getInstance().filterGroups.remove(conversationId);
			mOper.clearGroup(groupId);
			mOper.deleteLocalMembers(groupId, SdkContext.getUidString());
			// Listener delivery matches dismissGroup: queued to the main thread, so returning true
			// does not mean listeners have run.
			Observable.from(MyGroups.getInstance().groupChangedListeners)
					.observeOn(AndroidSchedulers.mainThread()).subscribe(
							new Action1<GroupChangedObserver>() {
								@Override
								public void call(GroupChangedObserver t) {
									t.onRemoveGroup(groupId);
								}
							}, new Action1<Throwable>() {
								@Override
								public void call(Throwable t) {
									t.printStackTrace();
								}
							});

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 群组是否存在
	 * 
	 * @param conversationId
	 *            群会话id
	 * @return true 在群组中
	 */
	public boolean isMyGroup(String conversationId) {
		// Answers from GroupIdCache for the current user without going through the data source.
		boolean ib = GroupIdCache.getInstance(SdkContext.getAppContext(),
				SdkContext.getUidString()).containsConvId(conversationId);
		return ib;
	}

	/**
	 * 获取群组对象
	 * 
	 * @param gid
	 *            群id
	 * @return Group
	 */
	public Group getListenGroup(String gid) {
		Group group = GroupHelper.findGroup(gid);
		return group;
	}

	/**
	 * 获取群组对象
	 * 
	 * @param gid
	 *            群id
	 * @return Group
	 */
	public Group getGroup(long gid) {
		Group group = mOper.getGroup(gid);
		return group;
	}

	/**
	 * 群搜索
	 * 
	 * @param type
	 *            搜索类型
	 * @param condition
	 *            搜索条件
	 * @param start
	 *            位移
	 * @param size
	 *            每⻚页记录数
	 * @return
	 * @throws ResourceException
	 * @throws DbException
	 */
	public List<Group> searchGroup(GroupSearchType type, String condition,
			int start, int size) throws ResourceException, DbException {
		// Rejects an empty condition or a negative start or size with IllegalArgumentException; a
		// size of 0 passes this check.
		if (StringUtils2.isEmpty(condition) || start < 0 || size < 0) {
			throw new IllegalArgumentException();
		}

		List<Group> groups = new ArrayList<Group>();
		// The three database cases differ only in the GroupTag filter; a null type throws
		// NullPointerException at this switch.
		switch (type) {
		// 本地sdk
		case GroupSearchFromDatabase:
			groups = mOper.queryGroupsByTag(GroupTag.GROUP, condition, start,
					size);
			break;
		// 本地sdk
		case DiscussionSearchFromDatabase:
			groups = mOper.queryGroupsByTag(GroupTag.DISCUSSION, condition,
					start, size);
			break;
		// 本地sdk
		case DepartmentGroupSearchFromDatabase:
			groups = mOper.queryGroupsByTag(GroupTag.DEPARTMENT, condition,
					start, size);
			break;
		case GroupSearchByKeyword:
			groups = mOper.searchGroups(condition, start, size);
			break;
		case GroupSearchByGroupNumber:
			// The condition must parse as a long, e.g. "10086"; text such as "abc" throws
			// NumberFormatException. The list then holds exactly the one returned value.
			Group group = mOper.fetchGroupByNumber(Long.parseLong(condition));
			groups.add(group);
			break;
		default:
			break;
		}
		return groups;
	}

	/**
	 * 通过群账号获取群实例
	 * 
	 * @param gid
	 * @return Group 未找到返回null
	 */
	public Group getLocalGroupByGid(final long gid) {
		Group group = mOper.getLocalGroup(gid);
		return group;
	}

	/**
	 * 通过群账号列表获取群实例
	 * 
	 * @param pGroupIds
	 * @return 找到的群列表
	 */
	public List<Group> getGroupsByGroupIds(
			final List<Long> pGroupIds) {

		// A null or empty id list is rejected instead of being answered with an empty result.
		if (pGroupIds == null || pGroupIds.size() < 1) {
			throw new IllegalArgumentException();
		}
		List<Group> groups = new ArrayList<Group>();
		for (Long groupId : pGroupIds) {
			// Ids not found locally are skipped, so the result keeps input order but may be
			// shorter, e.g. ids [1, 2, 3] with 2 missing give two groups.
			Group group = mOper.getLocalGroup(groupId);
			if (group != null){
				groups.add(group);
			}

		}
		return groups;
	}

	/**
	 * Conversation ids held in a public field; dismissGroup and quitGroup remove the left group's
	 * id, which is null when the group was not stored locally.
	 */
	public Set<String> filterGroups = new HashSet<String>();

	/**
	 * 群变化监听器
	 */
	public Vector<GroupChangedObserver> groupChangedListeners = new Vector<GroupChangedObserver>();

	/**
	 * 移除群变化监听
	 * 
	 * @param pIGroupChangedObserver
	 */
	public void removeGroupChangedObserver(
			GroupChangedObserver pIGroupChangedObserver) {
		groupChangedListeners.remove(pIGroupChangedObserver);
	}

	/**
	 * 添加群变化监听
	 * 
	 * @param pIGroupChangedObserver
	 */
	public void addGroupChangedObserver(
			GroupChangedObserver pIGroupChangedObserver) {
		// Adding the same observer twice keeps one entry.
		if (!groupChangedListeners.contains(pIGroupChangedObserver)) {
			groupChangedListeners.add(pIGroupChangedObserver);
		}
	}

	/**
	 * 群名最大长度
	 */
	public final static int GROUP_NAME_MAX_LENGTH = 64;

	/**
	 * 群成员上限
	 */
	public final static int GROUP_MEMBER_MAX_COUNT = 500;

	/**
	 * 讨论组成员上限
	 */
	public final static int DISCUSSION_MEMBER_MAX_COUNT = 30;

	/**
	 * 群成员变更观察list
	 */
	public Vector<GroupMemberChangedObserver> groupMemberChangedListeners = new Vector<GroupMemberChangedObserver>();

	/**
	 * 移除群成员变化监听
	 * 
	 * @param pIGroupMemberChangedObserver
	 */
	public void removeGroupMemberChangedObserver(
			GroupMemberChangedObserver pIGroupMemberChangedObserver) {
		groupMemberChangedListeners.remove(pIGroupMemberChangedObserver);
	}

	/**
	 * 添加群成员变化监听
	 * 
	 * @param pIGroupMemberChangedObserver
	 */
	public void addGroupMemberChangedObserver(
			GroupMemberChangedObserver pIGroupMemberChangedObserver) {
		// Unlike addGroupChangedObserver, duplicates are not checked, so the same observer added
		// twice is held twice.
		groupMemberChangedListeners.add(pIGroupMemberChangedObserver);
	}

	/**
	 * Rows per local read in getGroupList.
	 */
	private static final int PAGE_SIZE = 100;

	/**
	 * Created once in the constructor with the app context and user id current at that moment;
	 * most methods here go through it, while isRelatedGroupEmpty builds its own.
	 */
	private GroupDataSource mOper;

	/**
	 * Enum constants are built when the enum class initialises, so this runs on the first use of
	 * MyGroups and needs SdkContext's app context and uid already set. One
	 * GroupSystemMessageHandler instance is registered for all seventeen group notification types.
	 */
	private MyGroups() {
		mOper = GroupConfig.createOperator(SdkContext.getAppContext(),
				SdkContext.getUidString());
		BusinessProcessor groupProcessor = new GroupSystemMessageHandler();
		BusinessProcessorFactory.instance.registerBusinessProcessor(
				SystemNotify.GROUP_ADDED, groupProcessor);
		BusinessProcessorFactory.instance.registerBusinessProcessor(
				SystemNotify.GROUP_CREATED, groupProcessor);
		BusinessProcessorFactory.instance.registerBusinessProcessor(
				SystemNotify.GROUP_MEMBER_ADDED, groupProcessor);
		BusinessProcessorFactory.instance.registerBusinessProcessor(
				SystemNotify.GROUP_MEMBER_REMOVED, groupProcessor);
		BusinessProcessorFactory.instance.registerBusinessProcessor(
				SystemNotify.GROUP_MEMBER_EXIT, groupProcessor);
		BusinessProcessorFactory.instance.registerBusinessProcessor(
				SystemNotify.GROUP_MEMBER_ROLE_CHANGED, groupProcessor);
		BusinessProcessorFactory.instance.registerBusinessProcessor(
				SystemNotify.GROUP_SELF_EXIT, groupProcessor);
		BusinessProcessorFactory.instance.registerBusinessProcessor(
				SystemNotify.GROUP_KICKED, groupProcessor);
		BusinessProcessorFactory.instance.registerBusinessProcessor(
				SystemNotify.GROUP_JOIN_REQUESTED_NTF, groupProcessor);
		BusinessProcessorFactory.instance.registerBusinessProcessor(
				SystemNotify.GROUP_JOIN_REFUSED, groupProcessor);
		BusinessProcessorFactory.instance.registerBusinessProcessor(
				SystemNotify.GROUP_JOIN_ACCEPTED, groupProcessor);
		BusinessProcessorFactory.instance.registerBusinessProcessor(
				SystemNotify.GROUP_INVITED, groupProcessor);
		BusinessProcessorFactory.instance.registerBusinessProcessor(
				SystemNotify.GROUP_INVITATION_ACCEPTED, groupProcessor);
		BusinessProcessorFactory.instance.registerBusinessProcessor(
				SystemNotify.GROUP_INVITATION_REFUSED, groupProcessor);
		BusinessProcessorFactory.instance.registerBusinessProcessor(
				SystemNotify.GROUP_DISMISSED, groupProcessor);
		BusinessProcessorFactory.instance.registerBusinessProcessor(
				SystemNotify.GROUP_INFO_CHANGED, groupProcessor);
		BusinessProcessorFactory.instance.registerBusinessProcessor(
				SystemNotify.GROUP_ICON_CHANGED, groupProcessor);
	}

	/**
	 * 实例,单例模式
	 * 
	 * @return MyGroups
	 */
	public static MyGroups getInstance() {
		return INSTANCE;
	}

	/**
	 * 修改baseUrl
	 * 
	 * @param pBaseUrl
	 */
	public static void setBaseUrl(String pBaseUrl) {
		GroupConfig.setGroupBaseUrlOverride(pBaseUrl);

	}

	/**
	 * 修改相关群的baseUrl
	 * 
	 * @param pMainGroupBaseurl
	 *            相关群的baseurl
	 * 
	 */
	public static void setMainGroupBaseurl(String pMainGroupBaseurl) {
		GroupConfig.setMainGroupBaseUrlOverride(pMainGroupBaseurl);
	}

	/**
	 * 获取相关群列表
	 * 
	 * @param pStart
	 * @param pSize
	 * 
	 * @return
	 * @throws DbException
	 */
	public List<RelatedGroup> getRelatedGroups(int pStart, int pSize)
			throws DbException {
		// Allowed window: pStart of 0 or more and pSize from 1 to RELATED_GROUP_HTTP_MAX_SIZE;
		// pSize 101 throws IllegalArgumentException.
		if (pStart < 0 || pSize < 1 || pSize > RELATED_GROUP_HTTP_MAX_SIZE) {
			throw new IllegalArgumentException();
		}
		return mOper.getRelatedGroups(pStart, pSize);
	}

	/**
	 * 相关群列表数量上限
	 */
	public final static int RELATED_GROUP_HTTP_MAX_SIZE = 100;

	/**
	 * 删除相关群
	 * 
	 * @param pGroupId
	 *            群id
	 * @throws DbException
	 * 
	 * @throws ResourceException
	 */
	public boolean deleteRelatedGroup(long pGroupId) throws ResourceException,
			DbException {
		// Only negative ids are rejected; 0 passes.
		if (pGroupId < 0) {
			throw new IllegalArgumentException();
		}
		// The remote delete comes before the local delete, so a ResourceException leaves the local
		// row and observers untouched.
		mOper.deleteRelatedGroup(pGroupId);
		mOper.deleteLocalRelatedGroup(pGroupId);
		final Vector<RelatedGroupObserver> iRelatedGroupObservers = MyGroups
				.getInstance().getIRelatedGroupObservers();
		// Each observer gets its own one-item Observable delivered on the main thread, so one
		// observer's exception is printed without stopping the others.
		for (final RelatedGroupObserver iRelatedGroupObserver : iRelatedGroupObservers) {
			Observable.just(pGroupId).observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Action1<Long>() {
						@Override
						public void call(Long t) {
							iRelatedGroupObserver.onRelatedGroupRemoved(t);
						}
					}, new Action1<Throwable>() {
						@Override
						public void call(Throwable t) {
							t.printStackTrace();
						}
					});
		}
		if (isRelatedGroupEmpty()) {
		}
		return true;
	}

	/**
	 * 获取推荐群
	 * 
	 * @param offset
	 * @param limit
	 * @return
	 * @throws ResourceException
	 */
	public List<Group> getRecomGroup(long offset, long limit)
			throws ResourceException {
		List<Group> localGroups = mOper.fetchRecommendedGroups(offset, limit);
		return localGroups;
	}

	/**
	 * 相关群是否为空
	 * 
	 * @return true表示相关群为空，读取出错时返回false
	 */
	public boolean isRelatedGroupEmpty() {
		// Starts true and stays true only when both related-group lists return nothing for a
		// one-row read: sizes 0 and 0 give true, 0 and 1 give false. A DbException gives false.
		// The operator is built fresh for the current uid, not taken from mOper.
		boolean b = true;
		final GroupDataSource operator = GroupConfig.createOperator(
				SdkContext.getAppContext(), SdkContext.getUidString());
		try {
			int size = operator.getRelatedGroups(0, 1).size()
					+ operator.getRelatedGroupList(0, 1).size();
			b = size >= 1 ? false : true;
		} catch (DbException e) {
			e.printStackTrace();
			b = false;
		}
		return b;
	}

	public List<RelatedGroup> getAidRelatedGroups(int pStart, int pSize)
			throws DbException {
		// Same bounds as getRelatedGroups, but reads the list from getRelatedGroupList.
		if (pStart < 0 || pSize < 1 || pSize > RELATED_GROUP_HTTP_MAX_SIZE) {
			throw new IllegalArgumentException();
		}
		return mOper.getRelatedGroupList(pStart, pSize);
	}

	public void updateAidRelatedGroupStatus(final long pMessageId,
			final RelatedGroupStatus pStatus) throws DbException {
		// Looked up by message id; an unknown id changes nothing and notifies no one.
		final RelatedGroup relatedGroup = mOper.getRelatedGroup(pMessageId);
		if (null != relatedGroup) {
			relatedGroup.setRelatedGroupStatus(pStatus);

			// The status is written on the fetched object, then every field is copied into a new
			// AidGroupDb row, so saveLocalGroup receives the new status.
			AidGroupDb aidGroupDb = AidGroupDb
					.create(relatedGroup.getMessageId(),
							relatedGroup.getGroupId(),
							relatedGroup.getOperator(),
							relatedGroup.getRelatedGroupStatus(),
							relatedGroup.getRelatedGroupFlag(),
							relatedGroup.getTag(),
							relatedGroup.getConversationId(),
							relatedGroup.getGroupName(),
							relatedGroup.getFullSequencer(),
							relatedGroup.getSimpleSequencer(),
							relatedGroup.getNote());
			mOper.saveLocalGroup(aidGroupDb);
			final Vector<RelatedGroupObserver> iRelatedGroupObservers = getIRelatedGroupObservers();
			// One status item is emitted on an io thread and handled on the main thread, where
			// each observer gets the updated RelatedGroup; the Vector is the live one, so the
			// observers present at delivery time are the ones called.
			Observable.just(pStatus).subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Action1<RelatedGroupStatus>() {
						@Override
						public void call(RelatedGroupStatus pRelatedGroupStatus) {
							for (RelatedGroupObserver iRelatedGroupObserver : iRelatedGroupObservers) {
								iRelatedGroupObserver
										.onRelatedGroupUpdated(relatedGroup);
							}
						}
					});
		}
	}

	/**
	 * Work runs at subscribe time on the subscriber's thread unless the caller adds subscribeOn. A
	 * ResourceException from getGroupExtInfo becomes onError; otherwise one map is emitted, then
	 * completion.
	 */
	public Observable<Map<String, Object>> getDetailObservable(final long groupId) {
		return rx.Observable
				.create(new Observable.OnSubscribe<Map<String, Object>>() {

					@Override
					public void call(
							Subscriber<? super Map<String, Object>> subscriber) {
						if (subscriber.isUnsubscribed()) {
							return;
						}
						Map<String, Object> detail = null;
						try {
							detail = getLocalGroupByGid(groupId)
									.getGroupExtInfo();
						} catch (ResourceException e) {
							e.printStackTrace();
							subscriber.onError(e);
							return;
						}
						subscriber.onNext(detail);
						subscriber.onCompleted();
					}
				});
	}

	public Observable<Group> getGroupObservable(final long groupId) {
		return rx.Observable.create(new Observable.OnSubscribe<Group>() {

			@Override
			public void call(Subscriber<? super Group> subscriber) {
				// Emits the locally stored group as is, null included when the id is unknown.
				Group group = getLocalGroupByGid(groupId);
				subscriber.onNext(group);
				subscriber.onCompleted();
			}
		});
	}

	/**
	 * The chain reads the detail map, drops the invite_policy key and sets field to info, pairs
	 * the map with the local group, then sends the whole map through modifyGroupDetail and emits
	 * its result. E.g. field "name" and info "Team" on {name: "Old", invite_policy: 1} send {name:
	 * "Team"}. No scheduler is set, so the caller's subscribeOn picks the thread.
	 */
	public Observable<Map<String, Object>> getModificationObservable(
			final long groupId, final String field, final String info) {
		return getDetailObservable(groupId)
				.map(new Func1<Map<String, Object>, Map<String, Object>>() {
					@Override
					public Map<String, Object> call(
							Map<String, Object> pStringObjectMap) {
						pStringObjectMap.remove("invite_policy");
						pStringObjectMap.put(field, info);
						return pStringObjectMap;
					}
				})
				.zipWith(
						getGroupObservable(groupId),
						new Func2<Map<String, Object>, Group, Pair<Map<String, Object>, Group>>() {
							@Override
							public Pair<Map<String, Object>, Group> call(
									Map<String, Object> pStringObjectMap,
									Group pGroup) {
								// Both sources emit once, so zip yields a single pair.
								return new Pair<Map<String, Object>, Group>(
										pStringObjectMap, pGroup);
							}
						})
				.flatMap(
						new Func1<Pair<Map<String, Object>, Group>, Observable<Map<String, Object>>>() {

							@Override
							public Observable<Map<String, Object>> call(
									final Pair<Map<String, Object>, Group> pair) {
								return rx.Observable
										.create(new Observable.OnSubscribe<Map<String, Object>>() {

											@Override
											public void call(
													Subscriber<? super Map<String, Object>> subscriber) {
												try {
													// A ResourceException here ends the stream with
													// onError instead of emitting.
													Map<String, Object> result = pair.second
															.modifyGroupDetail(pair.first);
													subscriber.onNext(result);
													subscriber.onCompleted();
												} catch (ResourceException e) {
													e.printStackTrace();
													subscriber.onError(e);
												}
											}
										});
							}
						});
	}

	/**
	 * Related-group observers; add skips duplicates, and getIRelatedGroupObservers hands out this
	 * same Vector, not a copy.
	 */
	private Vector<RelatedGroupObserver> mIRelatedGroupObservers = new Vector<RelatedGroupObserver>();

	public void addIRelatedGroupObserver(
			RelatedGroupObserver pIRelatedGroupObserver) {
		if (!mIRelatedGroupObservers.contains(pIRelatedGroupObserver)) {
			mIRelatedGroupObservers.add(pIRelatedGroupObserver);
		}
	}

	public void removeIRelatedGroupObserver(
			RelatedGroupObserver pIRelatedGroupObserver) {
		mIRelatedGroupObservers.remove(pIRelatedGroupObserver);
	}

	public Vector<RelatedGroupObserver> getIRelatedGroupObservers() {
		return mIRelatedGroupObservers;
	}

	/**
	 * 更新群用户信息缓存
	 * 
	 * @param gid
	 * @throws Exception
	 */
	public void updateGroupMember(long gid) throws Exception {
		// Delegates to GroupInnerUtil with this instance's data source.
		GroupInnerUtil.INSTANCE.updateGroupMember(gid, mOper);
	}
}
