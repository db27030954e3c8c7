/*
 * Lists friends from /friends, or finds them by uri, by building query strings and passing them to
 * the inherited get.
 */
package nd.sdp.android.im.contact.friend.dao;

import com.nd.smartcan.frame.dao.RestDao;
import com.nd.smartcan.frame.exception.DaoException;

import nd.sdp.android.im.contact.friend.FriendModules;
import nd.sdp.android.im.contact.friend.model.ResultGetFriends;

public class FriendListDao extends RestDao<ResultGetFriends> {
	public ResultGetFriends listFriends(int offset, int limit, long tagIdREQ) throws DaoException {
		StringBuilder url = new StringBuilder(getResourceUri());
		// The offset is always sent. The limit and tag_id are sent only when they are positive.
		url.append("?$offset=").append(offset);
		//int值为正数时，添加limit参数，否则不指定limit
		if(limit > 0 ) {
			url.append("&$limit=").append(limit);
		}
		//long值为正数时，添加tag_id参数，否则不指定tagid
		if (tagIdREQ > 0) {
			url.append("&tag_id=").append(tagIdREQ);
			String u = url.toString();
			return super.get(u, null, getEntityClass());
		}else {
			return super.get(url.toString(), null, getEntityClass());
		}
	}

	public ResultGetFriends getFriendByUri(String uri) throws DaoException {
		// The uri is appended unchanged after ?uri=.
		return super.get(getResourceUri() + "?uri=" + uri,  null, getEntityClass());
	}

	@Override
	protected String getResourceUri() {
		return FriendModules.serviceUrl + "/friends";
	}
}
