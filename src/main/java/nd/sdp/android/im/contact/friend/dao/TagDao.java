/*
 * Declares a REST data access class that returns tag lists, as GetFriendGroupResult, from /tags.
 */
package nd.sdp.android.im.contact.friend.dao;

import com.nd.smartcan.frame.dao.RestDao;

import nd.sdp.android.im.contact.friend.FriendModules;
import nd.sdp.android.im.contact.friend.model.GetFriendGroupResult;

public class TagDao extends RestDao<GetFriendGroupResult>{

	@Override
	protected String getResourceUri() {
		return FriendModules.serviceUrl + "/tags";
	}

}
