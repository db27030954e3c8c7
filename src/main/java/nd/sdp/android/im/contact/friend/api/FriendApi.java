/*
 * Static wrappers for the friend endpoints: sending and deleting friend requests, approving or
 * rejecting them, patching a friend's tag or note, deleting friends, paging or fetching friends,
 * reading the organisation policy for a module, and revision-based sync. Each call builds a fresh
 * DAO and either returns the server's parsed reply or lets DaoException propagate. The two read
 * methods also pass each returned friend's conversation id to the SDK's unknown-message pool
 * before returning.
 */
package nd.sdp.android.im.contact.friend.api;

import com.nd.smartcan.frame.exception.DaoException;

import java.util.HashMap;
import java.util.List;

import nd.sdp.android.im.contact.friend.dao.FriendDao;
import nd.sdp.android.im.contact.friend.dao.FriendListDao;
import nd.sdp.android.im.contact.friend.dao.FriendSyncDao;
import nd.sdp.android.im.contact.friend.dao.OrgPolicyDao;
import nd.sdp.android.im.contact.friend.dao.RequestApprovalDao;
import nd.sdp.android.im.contact.friend.dao.RequestDao;
import nd.sdp.android.im.contact.friend.dao.RequestItemDao;
import nd.sdp.android.im.contact.friend.dao.SyncRevisionDao;
import nd.sdp.android.im.contact.friend.model.FriendRequest;
import nd.sdp.android.im.contact.friend.model.FriendSynResult;
import nd.sdp.android.im.contact.friend.model.FriendSynRevison;
import nd.sdp.android.im.contact.friend.model.ResultGetFriends;
import nd.sdp.android.im.contact.friend.model.ResultGetOrgPolicy;
import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.sdk.friend.Friend;

/**
 * 好友相关Api
 *
 */
public class FriendApi {

	/**
	 * 发出好友请求
	 * 
	 * @param friendRequest
	 */
	public static FriendRequest sendFriendRequest(FriendRequest friendRequest, String buid[]) throws DaoException {

		// The buid array goes only to the DAO constructor, while the request object itself is the
		// POST body.
		RequestDao dao = new RequestDao(buid);

		FriendRequest friendRequestResult = dao.post(friendRequest, null, FriendRequest.class);

		return friendRequestResult;
	}

	/**
	 * 同意、拒绝好友审批更新
	 * 
	 * @param fId
	 *            好友id
	 * @throws DaoException 
	 */
	public static void updateFriendApproval(String fId, long tag, int approvalState) throws DaoException {
		HashMap<String, Object> dataJsonObject = new HashMap<String, Object>();
		// The new tag travels in the PATCH body while the approval state is a query parameter, so
		// the two maps are not interchangeable.
		dataJsonObject.put("tag_id", tag);

		HashMap<String, Object> queryParams = new HashMap<String, Object>();
		queryParams.put("approval", approvalState);

		RequestApprovalDao approvalDao = new RequestApprovalDao(fId);

		approvalDao.patch(dataJsonObject, queryParams);
	}

	/**
	 * 更新好友标签
	 * 
	 * @throws DaoException 
	 */
	public static Friend updateFriendTag(String fId, long tag) throws DaoException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("tag_id", tag);

		FriendDao dao = new FriendDao(fId);
		// The body holds just tag_id, and the parsed reply is returned unchanged as a Friend.
		Friend friend = dao.patch(params, null, Friend.class);

		return friend;
	}

	/**
	 * 修改好友备注
	 * 
	 * @throws DaoException 
	 */
	public static Friend updateFriendNote(String fId, String note) throws DaoException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The note is sent under the server field name description.
		params.put("description", note);
		FriendDao dao = new FriendDao(fId);
		Friend friend = dao.patch(params, null, Friend.class);
		return friend;
	}

	/**
	 * 删除好友
	 * 
	 * @param fId
	 *            要删除的好友id
	 * @throws DaoException 
	 */
	public static void deleteFriend(String fId) throws DaoException {
		// 调用服务器接口删除好友
		FriendDao dao = new FriendDao(fId);

		dao.delete(null);
	}

	/**
	 * 获取所有好友
	 * 
	 * @throws DaoException 
	 */
	public static ResultGetFriends getFriends(int offest, int limit, long tagId) throws DaoException {
		FriendListDao dao = new FriendListDao();
		ResultGetFriends results = dao.listFriends(offest, limit, tagId);
		// Both the result and its list are null-checked, so a missing or empty page is returned
		// without touching the message pool.
		if (results != null) {
			List<Friend> flist = results.getList();
			if (flist != null) {
				for (Friend f : flist) {
					// Every listed friend's conversation id is handed to the SDK-wide
					// unknown-message pool before the page is returned.
					IMSDKInstanceHolder.INSTANCE.getUnknownMessagePool().process(f.getConvId());
				}
			}

		}
		return results;
	}

	// 获取单个好友信息
	public static Friend getFriend(String uId) throws DaoException {

		FriendListDao dao = new FriendListDao();
		ResultGetFriends results = dao.getFriendByUri(uId);
		Friend friend = null;
		if (results != null) {
			List<Friend> list = results.getList();
			// Only the first matching entry is used; a missing or empty list makes the method
			// return null.
			if (list != null && list.size() > 0) {
				friend = results.getList().get(0);
				IMSDKInstanceHolder.INSTANCE.getUnknownMessagePool().process(friend.getConvId());
			}
		}
		return friend;
	}

	/**
	 * 删除申请
	 * 
	 * @throws DaoException 
	 */
	public static boolean deleteFriendRequest(String fr) throws DaoException {
		// 调用服务器接口删除申请
		RequestItemDao dao = new RequestItemDao(fr);
		dao.delete(null);
		// Fixed true once delete returns without throwing.
		return true;
	}

	/**
	 * 获得用户机构信息
	 * 
	 * @throws DaoException 
	 */
	public static ResultGetOrgPolicy getOrgPolicy(String module) throws DaoException {
		// The second constructor argument is null and get receives no query parameters, so the
		// module is the only input.
		OrgPolicyDao dao = new OrgPolicyDao(module, null);
		ResultGetOrgPolicy orgPolicy = dao.get(null);
		return orgPolicy;
	}

	// 获取好友revision
	public static FriendSynRevison getFriendRevision(String getFriendRevision) throws DaoException {

		SyncRevisionDao dao = new SyncRevisionDao();

		// The argument is passed unchanged to getRevision.
		FriendSynRevison revisionResult = dao.getRevision(getFriendRevision);

		return revisionResult;
	}

	// 同步好友列表
	public static FriendSynResult syncFriends(long rev, long limit) throws DaoException {

		FriendSyncDao dao = new FriendSyncDao();
		// Returns a single batch after rev; paging through all later changes is left to the
		// caller.
		FriendSynResult synResult = dao.syncFriends(rev, limit);

		return synResult;
	}

}
