/*
 * Addresses one blacklist entry on the same /blacklist path: the object id goes to the RestDao
 * constructor, and Void means no response entity type.
 */
package nd.sdp.android.im.contact.friend.dao;

import com.nd.smartcan.frame.dao.RestDao;

import nd.sdp.android.im.contact.friend.FriendModules;

public class BlacklistItemDao extends RestDao<Void> {

	public BlacklistItemDao(String objId) {
		super(objId);
	}
		
	@Override
	protected String getResourceUri() {
		return FriendModules.serviceUrl + "/blacklist";
	}
}
