/*
 * Keeps a local blacklist store in step with the server. The local add and remove change only the
 * store. The Remote variants call BlackListApi first and touch the store only when it reports
 * success. syncBlackList replaces the store with a full paged download, and syncBlackListRevision
 * applies incremental changes and returns the newest revision reached. The store is created lazily
 * and shared by all methods of an instance.
 */
package nd.sdp.android.im.contact.friend.manager;

import com.nd.smartcan.frame.exception.DaoException;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.contact.friend.FriendModules;
import nd.sdp.android.im.contact.friend.api.BlackListApi;
import nd.sdp.android.im.contact.friend.dao2.BlackListDao;
import nd.sdp.android.im.contact.friend.model.BlackListSyn;
import nd.sdp.android.im.contact.friend.model.BlackListSynResult;
import nd.sdp.android.im.contact.friend.model.BlackListUser;
import nd.sdp.android.im.contact.friend.model.ResultGetBlackList;
import nd.sdp.android.im.core.SdkContext;

/**
 * 黑名单管理类
 * 
 */
public class BlackListManager {

	private BlackListDao dbOperator;

	private BlackListDao getDbOperator() {
		if (dbOperator == null) {
			dbOperator = FriendModules.createBlackListDao(SdkContext.getAppContext());
		}
		return dbOperator;
	}

	/**
	 * 加入黑名单
	 * 
	 * @param uri
	 *            用户Id
	 * @return 是否操作成功
	 */
	public boolean addBlackList(String uri) {
		boolean result = false;
		if (uri == null) {
			return false;
		}
		// 不能将自己加入黑名单
		if (uri.equals(String.valueOf(SdkContext.getUid()))) {
			return result;
		}

		// An id that is already listed returns false and leaves the store as it is.
		if (isBlackListed(uri)) {
			// 已经在黑名单中
		} else {
			getDbOperator().addToBlackList(uri);
			result = true;
		}

		return result;
	}

	/**
	 * 从黑名单中移除
	 * 
	 * @param uri
	 *            用户Id
	 * @return 是否操作成功
	 */
	public boolean removeBlackList(String uri) {
		boolean result = false;
		if (isBlackListed(uri)) {

			getDbOperator().removeFromBlackList(uri);
			result = true;
		}
		return result;
	}

	/**
	 * 加入黑名单，并且更新到服务器
	 * 
	 * @throws DaoException
	 */
	public boolean addBlackListRemote(String uri) throws DaoException {
		// Server first: the store changes only when the server echoed the same id, so a false or
		// thrown call leaves it untouched.
		boolean ret = BlackListApi.addBlackList(uri);
		if (ret) {
			getDbOperator().addToBlackList(uri);
			ret = true;
		}
		return ret;
	}

	/**
	 * 将黑名单中的用户移除，并且更新服务器
	 * 
	 * @throws DaoException
	 */
	public boolean removeBlackListRemote(String uri) throws DaoException {
		boolean ret = BlackListApi.removeBlackList(uri);
		if (ret) {
			getDbOperator().removeFromBlackList(uri);
			ret = true;
		}
		return ret;
	}

	/**
	 * 获取黑名单列表
	 * 
	 * @param offest
	 * @param limit
	 * @return List<String>
	 */
	public List<String> getBlackList(int offest, int limit) {
		return this.getDbOperator().getBlackList(offest, limit);
	}

	/**
	 * 同步黑名单(获取到本地)
	 */
	public boolean syncBlackList() {
		int offest = 0;
		int limit = 500;
		List<String> result = new ArrayList<String>();
		boolean ret = false;
		// Fetches pages of 500 until a short or missing page arrives. For 1200 ids the offsets are
		// 0, 500 and 1000, and the final page of 200 ends the loop; for exactly 1000 ids a third,
		// empty page ends it.
		while (true) {
			ResultGetBlackList bklist;
			try {
				bklist = BlackListApi.getBlackList(offest, limit);
				List<String> blackList = bklist.getBlackList();

				if (blackList == null) {
					break;
				}
				result.addAll(blackList);
				if (blackList.size() < limit) {
					break;
				} else {
					offest += limit;
				}
			} catch (DaoException e) {
				e.printStackTrace();
				// A request error returns false before the store is cleared, so the old local list
				// survives.
				return ret;
			}

		}

		BlackListDao db = getDbOperator();
		// The store is wiped and refilled only after every page has arrived, which makes this a
		// full replacement rather than a merge.
		db.clearBlackList();

		if (result.size() > 0) {
			db.addAllToBlackList(result);
		}
		ret = true;
		return ret;
	}
	

	/**
	 * 同步本地黑名单
	 */
	public long syncBlackListRevision(long rev) throws Exception {
		long limit = 100;
		BlackListSynResult synResult;
		List<BlackListSyn> blackListSyns;
		do {
			synResult = BlackListApi.syncBlackList(rev, limit);

			BlackListSyn blackListSyn;

			blackListSyns = synResult.blackListSyns;
			int len = blackListSyns.size();

			for (int i = 0; i < len; i++) {
				blackListSyn = blackListSyns.get(i);
				BlackListUser blackList = blackListSyn.info;
				int action = blackListSyn.action;

				// Actions 1 and 2 both add the user, 3 removes it, and any other value is ignored.
				switch (action) {
				// add
				case 1:
					getDbOperator().addToBlackList(blackList.userId);
					break;
				// update
				case 2:
					getDbOperator().addToBlackList(blackList.userId);
					break;
				// remove
				case 3:
					getDbOperator().removeFromBlackList(blackList.userId);
					break;
				}
			}
			// 大小为0 直接返回原始rev
			if (len == 0) {
				return rev;
			}
			// The next request starts from the last item's revision, e.g. 10 becomes 15 after a
			// batch ending at 15. The loop stops once the server sets end to 1.
			rev = blackListSyns.get(len - 1).rev;
		} while (synResult.end != 1);

		return rev;

	}


	/**
	 * 判断某用户是否在黑名单中
	 * 
	 * @param userId
	 *            用户id
	 * @return 是否在黑名单中
	 */
	public boolean isBlackListed(String userId) {
		return this.getDbOperator().isInBlackList(userId);
	}



}
