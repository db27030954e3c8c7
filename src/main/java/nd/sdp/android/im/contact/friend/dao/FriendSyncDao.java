/*
 * Fetches friend changes from /sync/friends after a revision, with the page size kept within
 * bounds.
 */
package nd.sdp.android.im.contact.friend.dao;

import com.nd.smartcan.frame.dao.RestDao;
import com.nd.smartcan.frame.exception.DaoException;

import nd.sdp.android.im.contact.friend.FriendModules;
import nd.sdp.android.im.contact.friend.model.FriendSynResult;

public class FriendSyncDao extends RestDao<FriendSynResult> {

	public FriendSynResult syncFriends(long rev, long limit) throws DaoException {
		if(rev < 0) {
			rev = 0;
		}
		//最小20
		if(limit < 20) {
			limit = 20;
		}
		//最大200
		if(limit > 200) {
			limit = 200;
		}
		
	    // For example, rev 3 and limit 0 become limit 20, which gives
	    // /sync/friends?rev=3&$limit=20.
	    StringBuilder builder = new StringBuilder(getResourceUri());
	    builder.append("?rev=").append(rev);
	    builder.append("&$limit=").append(limit);
	    
	    return get(builder.toString(), null, FriendSynResult.class);
	}
	
	@Override
	protected String getResourceUri() {
		String uri = FriendModules.serviceUrl + "/sync/friends";
		return uri;
	}
}
