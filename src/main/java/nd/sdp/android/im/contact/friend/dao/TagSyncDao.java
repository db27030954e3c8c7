/*
 * Fetches tag changes from /sync/tags after a revision, with the page size kept within bounds.
 */
package nd.sdp.android.im.contact.friend.dao;

import com.nd.smartcan.frame.dao.RestDao;
import com.nd.smartcan.frame.exception.DaoException;

import nd.sdp.android.im.contact.friend.FriendModules;
import nd.sdp.android.im.contact.friend.model.TagSynResult;

public class TagSyncDao extends RestDao<TagSynResult> {

	public TagSynResult syncTags(long rev, long limit) throws DaoException {
		// A negative rev becomes 0, and the limit is kept between 20 and 200. For example, limit
		// 150 stays 150, which gives /sync/tags?rev=0&$limit=150.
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
		
	    StringBuilder builder = new StringBuilder(getResourceUri());
	    builder.append("?rev=").append(rev);
	    builder.append("&$limit=").append(limit);
	    
	    return get(builder.toString(), null, TagSynResult.class);
	}
	
	@Override
	protected String getResourceUri() {
		String uri = FriendModules.serviceUrl + "/sync/tags";
		return uri;
	}
}
