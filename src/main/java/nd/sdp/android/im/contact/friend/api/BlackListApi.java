/*
 * Static wrappers that send blacklist requests to the server, building a fresh DAO for each call.
 * Add posts a user id, remove deletes by id, getBlackList fetches one page by start and size, and
 * syncBlackList pulls changes after a revision. No state is kept between calls, and DAO errors
 * reach the caller as DaoException.
 */
package nd.sdp.android.im.contact.friend.api;

import com.nd.smartcan.frame.exception.DaoException;

import java.util.HashMap;

import nd.sdp.android.im.contact.friend.dao.BlacklistDao;
import nd.sdp.android.im.contact.friend.dao.BlacklistItemDao;
import nd.sdp.android.im.contact.friend.dao.BlacklistPageDao;
import nd.sdp.android.im.contact.friend.dao.BlacklistSyncDao;
import nd.sdp.android.im.contact.friend.model.BlackListSynResult;
import nd.sdp.android.im.contact.friend.model.BlackListUser;
import nd.sdp.android.im.contact.friend.model.ResultGetBlackList;

public class BlackListApi {

	public static boolean addBlackList(String uri) throws DaoException {
		BlackListUser param = new BlackListUser();
		param.userId = uri;

		BlacklistDao dao = new BlacklistDao();

		BlackListUser result = dao.post(param, null, BlackListUser.class);

		boolean res = false;

		// Success means the server echoed back the same user id; a null reply or a different id
		// gives false.
		if (result != null && uri.equals(result.userId)) {
			res = true;
		}
		return res;
	}

	public static boolean removeBlackList(String uri) throws DaoException {

		BlacklistItemDao dao = new BlacklistItemDao(uri);
		dao.delete(null);

		// Fixed true once delete returns without throwing; the reply is never inspected.
		return true;
	}

	public static ResultGetBlackList getBlackList(int start, int size) throws DaoException {

		HashMap<String, Object> params = new HashMap<String, Object>();
		// Paging values go out as strings, e.g. start "500" and size "500" for the second page of
		// 500.
		params.put("start", String.valueOf(start));
		params.put("size", String.valueOf(size));

		BlacklistPageDao dao = new BlacklistPageDao();

		ResultGetBlackList result = dao.get(params);

		return result;
	}

	public static BlackListSynResult syncBlackList(long rev, long limit) throws DaoException {
		BlacklistSyncDao dao = new BlacklistSyncDao();
		BlackListSynResult synResult = dao.syncBlacklist(rev, limit);
		return synResult;
	}

}
