/*
 * Declares a REST data access class for one Friend, built from the given uri and addressed at
 * /friends.
 */
package nd.sdp.android.im.contact.friend.dao;

import com.nd.smartcan.frame.dao.RestDao;

import nd.sdp.android.im.contact.friend.FriendModules;
import nd.sdp.android.im.sdk.friend.Friend;

public class FriendDao extends RestDao<Friend> {

	public FriendDao(String uri) {
		super(uri);
	}

	@Override
	protected String getResourceUri() {
		return FriendModules.serviceUrl + "/friends";
	}

}
