/*
 * Reads sync revision numbers from /sync/revisions, optionally narrowed to one kind of data.
 */
package nd.sdp.android.im.contact.friend.dao;

import android.text.TextUtils;

import com.nd.smartcan.frame.dao.RestDao;
import com.nd.smartcan.frame.exception.DaoException;

import nd.sdp.android.im.contact.friend.FriendModules;
import nd.sdp.android.im.contact.friend.model.FriendSynRevison;

public class SyncRevisionDao extends RestDao<FriendSynRevison> {

	@Override
	protected String getResourceUri() {
		String uri = FriendModules.serviceUrl + "/sync/revisions";
		return uri;
	}
	
	public FriendSynRevison getRevision(String filter) throws DaoException {
		StringBuilder builder = new StringBuilder(getResourceUri());
		// A filter is added only for "tag", "friend", "blacklist" or "request". A null, empty or
		// other value requests the URI without a filter.
		if(!TextUtils.isEmpty(filter)
				&& (filter.equals("tag") || filter.equals("friend")
				|| filter.equals("blacklist") || filter.equals("request"))) {
			builder.append("?filter=").append(filter);
		}
		
		return get(builder.toString(), null, FriendSynRevison.class);
	}



}
