/*
 * Declares a REST data access class for friend tags at /tags. The long tag id is converted to a
 * string for the base constructor, and the no-argument form passes no id.
 */
package nd.sdp.android.im.contact.friend.dao;

import com.nd.smartcan.frame.dao.RestDao;

import nd.sdp.android.im.contact.friend.FriendModules;
import nd.sdp.android.im.contact.friend.model.FriendGroupName;

public class FriendTagDao extends RestDao<FriendGroupName> {

	public FriendTagDao(long objId) {
		super(String.valueOf(objId));
	}

	public FriendTagDao() {
		super();
	}

	@Override
	protected String getResourceUri() {
		return FriendModules.serviceUrl + "/tags";
	}
}
