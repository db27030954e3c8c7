/*
 * Declares a REST data access class for blacklist users, addressed at the module service URL plus
 * /blacklist.
 */
package nd.sdp.android.im.contact.friend.dao;

import com.nd.smartcan.frame.dao.RestDao;

import nd.sdp.android.im.contact.friend.FriendModules;
import nd.sdp.android.im.contact.friend.model.BlackListUser;

public class BlacklistDao extends RestDao<BlackListUser> {
	
	@Override
	protected String getResourceUri() {
		return FriendModules.serviceUrl + "/blacklist";
	}
}
