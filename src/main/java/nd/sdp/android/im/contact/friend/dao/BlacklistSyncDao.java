/*
 * Fetches blacklist changes from the /sync/blacklist endpoint after a given revision, keeping the
 * page size within bounds.
 */
package nd.sdp.android.im.contact.friend.dao;

import com.nd.smartcan.frame.dao.RestDao;
import com.nd.smartcan.frame.exception.DaoException;

import nd.sdp.android.im.contact.friend.FriendModules;
import nd.sdp.android.im.contact.friend.model.BlackListSynResult;

public class BlacklistSyncDao extends RestDao<BlackListSynResult> {

	public BlackListSynResult syncBlacklist(long rev, long limit) throws DaoException {
		// Clamps a negative revision to 0, so the query never sends a negative rev.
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
		
	    // For example, rev -5 and limit 500 become rev 0 and limit 200, which gives
	    // /sync/blacklist?rev=0&$limit=200.
	    StringBuilder builder = new StringBuilder(getResourceUri());
	    builder.append("?rev=").append(rev);
	    builder.append("&$limit=").append(limit);
	    
	    return get(builder.toString(), null, BlackListSynResult.class);
	}
	
	@Override
	protected String getResourceUri() {
		String uri = FriendModules.serviceUrl + "/sync/blacklist";
		return uri;
	}

}
