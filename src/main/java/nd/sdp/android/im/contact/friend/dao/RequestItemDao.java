/*
 * Addresses one friend request by id on the /requests/ path, with Void as its entity type.
 */
package nd.sdp.android.im.contact.friend.dao;

import com.nd.smartcan.frame.dao.RestDao;

import nd.sdp.android.im.contact.friend.FriendModules;

public class RequestItemDao extends RestDao<Void> {

	public RequestItemDao(String requestId) {
		super(requestId);
	}

	@Override
	protected String getResourceUri() {
		return FriendModules.serviceUrl + "/requests/";
	}
}
