/*
 * Keeps the local caches of friends, friend requests, friend groups and the organisation policy in
 * step with the server. Remote calls go through FriendApi, FriendGroupApi and the request and tag
 * DAOs. Results are written through DAOs that are created lazily and then reused, although a few
 * methods create a new DAO per call. The revision syncs take a revision cursor and return the new
 * one for the caller to keep. getFriendGroups asks the server only when nothing is cached locally.
 */
package nd.sdp.android.im.contact.friend.manager;

import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.frame.exception.DaoException;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.contact.friend.FriendConfigStore;
import nd.sdp.android.im.contact.friend.FriendModules;
import nd.sdp.android.im.contact.friend.api.FriendApi;
import nd.sdp.android.im.contact.friend.api.FriendGroupApi;
import nd.sdp.android.im.contact.friend.dao.TagDao;
import nd.sdp.android.im.contact.friend.dao2.FriendDao;
import nd.sdp.android.im.contact.friend.dao2.FriendGroupDao;
import nd.sdp.android.im.contact.friend.dao2.FriendRequestDao;
import nd.sdp.android.im.contact.friend.model.FriendGroup;
import nd.sdp.android.im.contact.friend.model.FriendRequest;
import nd.sdp.android.im.contact.friend.model.FriendRequestResult;
import nd.sdp.android.im.contact.friend.model.FriendSyn;
import nd.sdp.android.im.contact.friend.model.FriendSynResult;
import nd.sdp.android.im.contact.friend.model.GetFriendGroupResult;
import nd.sdp.android.im.contact.friend.model.OrgFriendPolicy;
import nd.sdp.android.im.contact.friend.model.ResultGetFriends;
import nd.sdp.android.im.contact.friend.model.ResultGetOrgPolicy;
import nd.sdp.android.im.contact.friend.model.TagSyn;
import nd.sdp.android.im.contact.friend.model.TagSynResult;
import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.core.utils.NetworkUtils;
import nd.sdp.android.im.sdk.friend.Friend;
import nd.sdp.android.im.sdk.friend.manager.FriendManager;

/**
 * 好友管理类
 * 
 */
public class FriendDataManager {

	/**
	 * Filled on first use by getFriendDbOperator, and read only through that getter.
	 */
	private FriendDao friendDbOperator;

	/**
	 * Filled on first use by getFriendRequestDbOperator. fetchFriendRequests creates its own DAO
	 * instead of using this one.
	 */
	private FriendRequestDao friendRequestDbOperator;
	/**
	 * Holds the org id and the add-friend policy; created on first use by getConfigOperator.
	 */
	private FriendConfigStore configOperator;
	/**
	 * Filled on first use by getFriendGroupDbOperator. fetchFriendGroups creates its own DAO
	 * instead.
	 */
	private FriendGroupDao friendGroupDbOperator;

	/**
	 * 获取本地的好友
	 * 
	 * @param userId
	 */
	public Friend getFriendLocal(String userId) {
		// Reads only the local database; the server is not contacted.
		return this.getFriendDbOperator().getFriend(userId);
	}

	/**
	 * 获取所有好友请求
	 * 
	 * @param offest
	 *            偏移量
	 * @param size
	 *            获取条数
	 * @return List<FriendRequest>
	 */
	public List<FriendRequest> fetchFriendRequests(String dealtState, int offest, int size) {

		// Stays null unless a page arrives, so a null first page returns null rather than an empty
		// list.
		List<FriendRequest> results = null;

		try {
			// The remote request DAO from the dao package, which is separate from the dao2
			// FriendRequestDao used for the local cache.
			nd.sdp.android.im.contact.friend.dao.FriendRequestDao friendRequestsDao = new nd.sdp.android.im.contact.friend.dao.FriendRequestDao();
			// With size -1, pages are fetched until total is reached. The first call asks for 200,
			// and each later call asks for total minus the number collected. For example, a total
			// of 450 asks for 200 and then 250.
			if (size == -1) // -1表示取所有,但是需要分页取
			{
				int pageSize = 200; // 每次取200
				while (true) {
					FriendRequestResult requestResult = friendRequestsDao.listRequests(dealtState, offest, pageSize);
					// A null result or null items ends paging with whatever was collected so far.
					if (requestResult == null || requestResult.items == null) {
						break;
					} else {
						if (results == null) {
							// The first page's list becomes results itself, and later pages are
							// appended to it.
							results = requestResult.items;
						} else {
							results.addAll(requestResult.items);
						}
					}
					// results cannot be null here, because a null page breaks out of the loop
					// before this point.
					int len = results.size();
					pageSize = requestResult.total - len;
					if (pageSize > 0) {
						// The offset advances by the number of items actually returned, not by the
						// size requested.
						offest += requestResult.items.size();
						continue;
					} else {
						break;
					}
				}
			} else {
				// Fetches a single page with size passed through as given; a null result leaves
				// results null.
				FriendRequestResult requestResult = friendRequestsDao.listRequests(dealtState, offest, size);
				if (requestResult != null) {
					results = requestResult.items;
				}
			}
			// Fetched requests are saved to the local cache. Any exception, including one from
			// saving, makes the method return null.
			if (results != null) {
				// 保存到本地缓存
				FriendRequestDao dbOperator = FriendModules.createFriendRequestDao(SdkContext.getAppContext());
				dbOperator.saveFriendRequests(results);
			}
		} catch (Exception e) {
			// The stack trace goes to standard error, and callers see only the null return.
			e.printStackTrace();
			results = null;
		}

		return results;
	}

	public FriendRequest saveFriendRequest(FriendRequest friendRequest) {

		// Inserts or updates one cached request and returns whatever the DAO returns.
		return this.getFriendRequestDbOperator().saveOrUpdateFriendRequest(friendRequest);
	}

	/**
	 * 同步本地所有好友信息
	 */
	public boolean syncFriends() {

		// The first call asks for 200, then each call asks for the remaining total minus the
		// number collected. For example, a total of 350 asks for 200 and then 150. tagId -1 is
		// passed.
		int offest = 0;
		int limit = 200;// 一次取200
		List<Friend> result = new ArrayList<Friend>();
		boolean ret = false;
		while (true) {
			ResultGetFriends friends = null;
			try {
				friends = FriendApi.getFriends(offest, limit, -1);
			} catch (DaoException e) {
				// A network failure returns false before anything is saved, so the local friends
				// stay as they were.
				e.printStackTrace();
				return ret;
			}

			if (friends != null) {
				List<Friend> flist = friends.getList();
				if (flist == null) {
					break;
				}
				result.addAll(flist);
				limit = friends.getTotal() - result.size();
				if (limit > 0) {
					offest += flist.size();
					continue;
				} else {
					break;
				}
			}
			// A null response stops paging, and what was collected so far is still saved.
			break;
		}

		// A new FriendDao is created for this call instead of the cached one.
		FriendDao db = FriendModules.createFriendDao(SdkContext.getAppContext());
		// Saves the collected friends and returns true, even when the list is empty.
		db.saveFriends(result);

		ret = true;

		return ret;
	}

	/**
	 * 好友变更后更新本地revision
	 * 
	 * @param rev
	 */
	public long syncFriendRevision(long rev) throws DaoException {
		// Batches of 100 until end is 1. Action 1 saves, 2 updates (both through
		// FriendDao.saveFriend), and 3 deletes by user id. Other actions are ignored. Returns the
		// last change's rev, or the given rev on an empty batch.
		long limit = 100;
		FriendSynResult synResult;
		List<FriendSyn> friendSyns;
		do {
			// Each call asks for up to 100 changes after rev. A DaoException in a later batch
			// propagates after earlier batches have already been applied locally.
			synResult = FriendApi.syncFriends(rev, limit);

			FriendSyn friendSyn;

			// The result and its list are used without a null check, so the API call must return
			// both.
			friendSyns = synResult.friendSyns;
			int len = friendSyns.size();

			for (int i = 0; i < len; i++) {
				friendSyn = friendSyns.get(i);
				Friend friend = friendSyn.info;
				int action = friendSyn.action;

				switch (action) {
				// add
				case 1:
					saveFriend(friend);
					break;
				// update
				case 2:
					updateFriend(friend);
					break;
				// remove
				case 3:
					// Removal needs only the user id from the change's info.
					removeFriendLocal(friend.getUserId());
					break;
				}
			}
			// 大小为0 直接返回原始rev
			if (len == 0) {
				return rev;
			}
			// The last entry's rev becomes the cursor for the next batch.
			rev = friendSyns.get(len - 1).rev;
		} while (synResult.end != 1);

		// Example: starting at rev 10, a first batch ending at rev 25 with end 0 and a second
		// ending at rev 31 with end 1 make the method return 31.
		return rev;

	}

	/**
	 * 拉取服务器所有的好友分组
	 * 
	 * @return 好友分组集合
	 * @throws Exception
	 */
	public List<FriendGroup> fetchFriendGroups() throws Exception {

		// TagDao here is the remote tag service, and it is queried with null.
		TagDao tagDao = new TagDao();

		GetFriendGroupResult getFriendGroupResult = tagDao.get(null);

		// The result object is used without a null check.
		List<FriendGroup> friendGroupList = getFriendGroupResult.getList();
		// Local groups are replaced only when the list is non-null. Null is returned if the list
		// is null or the replace reports failure.
		if (friendGroupList != null) {
			FriendGroupDao dbOperator = FriendModules.createFriendGroupDao(SdkContext.getAppContext());
			if (dbOperator.replaceFriendGroups(friendGroupList)) {
				return friendGroupList;
			}
		}
		return null;
	}

	/**
	 * 更新好友分组,
	 * 
	 * @param rev
	 */
	public long syncTagRevision(long rev) throws DaoException {
		// Batches of 100 until end is 1. Action 1 calls updateFriendGroup, which stores the group
		// only if its id is absent. Action 2 calls saveFriendGroup, and 3 deletes by group id.
		// Returns the last change's rev, or the given rev on an empty batch.
		long limit = 100;
		TagSynResult synResult;
		List<TagSyn> tagSyns;
		do {
			// The same cursor loop as syncFriendRevision, run over tag changes; earlier batches
			// stay applied if a later call throws.
			synResult = FriendGroupApi.syncTags(rev, limit);

			TagSyn tagSyn;

			tagSyns = synResult.tagSyns;
			int len = tagSyns.size();

			for (int i = 0; i < len; i++) {
				tagSyn = tagSyns.get(i);
				FriendGroup friendGroup = tagSyn.info;
				int action = tagSyn.action;

				switch (action) {
				// add
				case 1:
					updateFriendGroup(friendGroup);
					break;
				// update
				case 2:
					saveFriendGroup(friendGroup);
					break;
				// remove
				case 3:
					// Removal uses the friendGroupId field of the change's info directly.
					removeFriendGroup(friendGroup.friendGroupId);
					break;
				}
			}
			// 大小为0 直接返回原始rev
			if (len == 0) {
				return rev;
			}
			// The last entry's rev becomes the cursor for the next batch.
			rev = tagSyns.get(len - 1).rev;
		} while (synResult.end != 1);

		return rev;

	}

	/**
	 * 同步组织策略
	 * 
	 * @throws Exception
	 */
	public void syncOrgPolicy() throws Exception {

		FriendConfigStore config = getConfigOperator();
		// Each step from the current user to the org node is dereferenced without a null check, so
		// a signed-in user with an org node is required.
		long orgId = UCManager.getInstance().getCurrentUser().getUserInfo().getOrgNode().getOrgId();
		// The org id is stored before the policy fetch, so it is kept even if the fetch throws.
		config.setOrgId(orgId);

		// The org id is sent as its decimal string; for example, 1001 becomes "1001".
		ResultGetOrgPolicy resultGetOrgPolicy = FriendApi.getOrgPolicy(orgId+"");

		if (resultGetOrgPolicy != null) {
			List<OrgFriendPolicy> list = resultGetOrgPolicy.getList();
			// The list is iterated without a null check. If several entries name the policy, the
			// last entry's value is the one stored.
			for (OrgFriendPolicy orgFriendPolicy : list) {

				// Only the friend_without_approval policy is read. Its value becomes the stored
				// add-friend policy.
				if (orgFriendPolicy.policy.equals("friend_without_approval")) {
					config.setAddFriendPolicy(orgFriendPolicy.policy_value);
				}
			}
		}
	}

	/**************************
	 * 发送好友请求
	 * 
	 * @param friendRequest
	 *            请求对象
	 *************************/
	public boolean sendFriendRequest(final FriendRequest friendRequest, String buid[]) throws DaoException {

		// The server's returned request is discarded. This always returns true when no exception
		// is thrown.
		FriendApi.sendFriendRequest(friendRequest, buid);
		return true;
	}

	/**
	 * 删除好友
	 * 
	 * @param userId
	 *            用户Id
	 * @throws DaoException
	 */
	public boolean deleteFriend(final String userId) throws DaoException {

		// Server delete first. The local row is removed only when that call does not throw.
		FriendApi.deleteFriend(userId);

		// 删除数据库记录
		this.getFriendDbOperator().deleteFriend(userId);

		// Returns only true; any failure surfaces as a DaoException instead.
		return true;
	}

	/**
	 * 获取单个好友信息
	 * 
	 * @param userId
	 */
	public Friend fetchFriend(String userId) throws DaoException {

		Friend friendResponse = FriendApi.getFriend(userId);

		// saveFriend ignores null, so a friend the server does not return is not cached, and null
		// is passed back.
		saveFriend(friendResponse);
		return friendResponse;
	}

	/**
	 * 保存本地单个好友缓存
	 * 
	 * @param friend
	 */
	public void saveFriend(Friend friend) {
		if (friend != null) {
			FriendDao db = getFriendDbOperator();
			// Uses the lazily created DAO shared with the other local friend methods.
			db.saveFriend(friend);
		}
	}

	/**
	 * 删除本地好友
	 * 
	 * @param userId
	 */
	public void removeFriendLocal(String userId) {
		FriendDao db = getFriendDbOperator();
		// Deletes by user id in the local database only; the server is not contacted.
		db.deleteFriend(userId);
	}

	/**
	 * 更新本地好友信息
	 * 
	 * @param friend
	 */
	public void updateFriend(Friend friend) {
		FriendDao db = getFriendDbOperator();
		// Same DAO call as saveFriend, but without its null check, so callers pass a non-null
		// friend.
		db.saveFriend(friend);
	}

	/**
	 * 更新好友备注请求
	 * 
	 * @param fId
	 * @param note
	 */
	public Friend updateFriendNote(String fId, String note) throws DaoException {
		// The server call comes first, so a DaoException leaves the local cache unchanged.
		Friend friend = FriendApi.updateFriendNote(fId, note);
		// The local cache is updated only when the server returns the friend.
		if (friend != null) {
			updateFriend(friend);
		}
		return friend;
	}

	private FriendDao getFriendDbOperator() {
		// Created on first use with the application context, then reused for the lifetime of this
		// manager.
		if (friendDbOperator == null) {
			friendDbOperator = FriendModules.createFriendDao(SdkContext.getAppContext());
		}
		return friendDbOperator;
	}

	private FriendRequestDao getFriendRequestDbOperator() {
		// Created on first use with the application context, then reused.
		if (friendRequestDbOperator == null) {
			friendRequestDbOperator = FriendModules.createFriendRequestDao(SdkContext.getAppContext());
		}
		return friendRequestDbOperator;
	}

	private FriendConfigStore getConfigOperator() {
		// Created on first use with no arguments, then reused by the policy and org id methods.
		if (configOperator == null) {
			configOperator = new FriendConfigStore();
		}
		return configOperator;
	}

	/**
	 * 创建一个新好友分组
	 * 
	 * @param friendGroupName
	 */
	public FriendGroup createFriendGroup(String friendGroupName) throws DaoException {
		// Only the server is called; the new group is not written to the local cache here.
		FriendGroup friendGroup = FriendGroupApi.createFriendGroup(friendGroupName);
		return friendGroup;
	}

	/**
	 * 在线删除好友分组
	 * 
	 * @param friendGroupId
	 */
	public void deleteFriendGroup(final long friendGroupId) throws DaoException {
		// Only the server is called. The local group stays cached until removeFriendGroup or a tag
		// sync removes it.
		FriendGroupApi.deleteFriendGroup(friendGroupId);
	}

	/**
	 * 重命名好友分组名
	 * 
	 * @param friendGroupId
	 * @param newFriendGroupName
	 */
	public FriendGroup renameFriendGroup(final long friendGroupId, final String newFriendGroupName) throws DaoException {

		FriendGroup newFriendGroup;
		// A group id of 0 returns null without calling the server.
		if (friendGroupId == 0) {
			newFriendGroup = null;
		} else {

			newFriendGroup = FriendGroupApi.updateFriendGroup(friendGroupId, newFriendGroupName);
			// Listeners are notified only on a non-null result. The local group cache is not
			// updated here.
			if (newFriendGroup != null) {
				FriendManager.getInstance().notifyRenameFriendGroup(newFriendGroup);

			} else {
				newFriendGroup = null;
			}
		}
		return newFriendGroup;
	}

	public List<FriendGroup> getFriendGroups() throws Exception {
		List<FriendGroup> friendGroupList;
		// Reads through the lazily created group DAO.
		List<FriendGroup> list = getFriendGroupDbOperator().getAllFriendGroups();
		// The server is asked only when the local list is null or empty and the network is
		// available. Otherwise the local list is returned, which may be null or empty.
		if ((list == null || list.size() == 0) && NetworkUtils.isNetworkAvailable(SdkContext.getAppContext())) {
			friendGroupList = fetchFriendGroups();
		} else {
			friendGroupList = list;
		}

		return friendGroupList;
	}

	public int getAddFriendPolicy() {
		// Returns the value saved by syncOrgPolicy.
		return getConfigOperator().getAddFriendPolicy();
	}

	public long getOrgId() {
		// Returns the value saved by syncOrgPolicy.
		return getConfigOperator().getOrgId();
	}

	private FriendGroupDao getFriendGroupDbOperator() {
		if (friendGroupDbOperator == null) {
			friendGroupDbOperator = FriendModules.createFriendGroupDao(SdkContext.getAppContext());
		}
		return friendGroupDbOperator;
	}

	/**
	 * 保存本地单个好友分组缓存
	 * 
	 * @param friendGroup
	 */
	public boolean saveFriendGroup(FriendGroup friendGroup) {
		FriendGroupDao db = getFriendGroupDbOperator();
		// Returns the DAO's result unchanged.
		return db.saveFriendGroup(friendGroup);
	}

	/**
	 * 更新本地好友分组信息
	 * 
	 * @param friendGroup
	 */
	public void updateFriendGroup(FriendGroup friendGroup) {
		FriendGroupDao db = getFriendGroupDbOperator();
		// Stores the group only when no group with that id is cached. An existing group is left
		// unchanged.
		if (db.getFriendGroup(friendGroup.getFriendGroupId()) == null) {
			db.saveFriendGroup(friendGroup);
		}
	}

	/**
	 * 删除本地好友分组信息
	 * 
	 * @param friendGroupId
	 */
	public void removeFriendGroup(long friendGroupId) {
		FriendGroupDao db = getFriendGroupDbOperator();
		// Deletes locally only; the server's group is not touched.
		db.deleteFriendGroup(friendGroupId);
	}

	/**
	 * 从缓存删除一个申请
	 * 
	 * @param friendRequestUri
	 * @return 是否删除成功,如果本来就没有，那么false
	 */
	public boolean removeFriendRequest(String friendRequestUri) {

		FriendRequest repuest = this.getFriendRequestDbOperator().getFriendRequest(friendRequestUri);
		// Returns false without deleting when the request is not cached.
		if (repuest == null) {
			return false;
		}
		// The lookup and the delete are two separate DAO calls on the same uri.
		this.getFriendRequestDbOperator().deleteFriendRequest(friendRequestUri);
		return true;
	}

	/**
	 * 获取所有本地保存的好友请求
	 */
	public List<FriendRequest> getFriendRequests() {
		// Reads the local cache only; fetchFriendRequests is what refreshes it from the server.
		return this.getFriendRequestDbOperator().getAllFriendRequests();
	}

	/**
	 * 获取本地保存的好友请求通过uri
	 * 
	 * @param uri
	 * @return 好友请求
	 */
	public FriendRequest getFriendRequest(String uri) {
		return this.getFriendRequestDbOperator().getFriendRequest(uri);
	}

	/**
	 * 校验是否是好友
	 * 
	 * @param userId
	 *            用户ID
	 * @return true表示好友
	 */
	public boolean isFriend(final String userId) {
		FriendDao db = getFriendDbOperator();
		// A local check only, so a friend not yet synced counts as not a friend.
		Friend friend = db.getFriend(userId);
		return friend != null;
	}

}
