/*
 * Lists friend requests from /requests. Each optional query parameter is added only when it is
 * set.
 */
package nd.sdp.android.im.contact.friend.dao;

import android.text.TextUtils;

import com.nd.smartcan.frame.dao.RestDao;
import com.nd.smartcan.frame.exception.DaoException;

import nd.sdp.android.im.contact.friend.FriendModules;
import nd.sdp.android.im.contact.friend.model.FriendRequest;
import nd.sdp.android.im.contact.friend.model.FriendRequestResult;

public class FriendRequestDao extends RestDao<FriendRequest> {

	public FriendRequestResult listRequests(String uri, int offest, int limit) throws DaoException {
		StringBuilder builder = new StringBuilder(getResourceUri());
		// An offset of 0 is still sent. Only a negative offset leaves the parameter out.
		if (offest >= 0) {
			builder.append("?$offset=").append(offest);
		}
		
		if (!TextUtils.isEmpty(uri)) {
			// The separator is chosen by checking whether a "?" is already present. For example,
			// offset -1, an empty uri and limit 10 give /requests?$limit=10.
			builder.append(builder.indexOf("?") < 0 ? "?uri=" : "&uri=").append(uri);
		}
		
		if (limit > 0) {
			builder.append(builder.indexOf("?") < 0 ? "?$limit=" : "&$limit=").append(limit);
		}

		return get(builder.toString(), null, FriendRequestResult.class);
	}

	@Override
	protected String getResourceUri() {
		return FriendModules.serviceUrl + "/requests";
	}
}
