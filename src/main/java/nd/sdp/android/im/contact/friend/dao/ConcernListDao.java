/*
 * Looks up concerns, either through the inherited RestDao calls or through a query that filters by
 * uri.
 */
package nd.sdp.android.im.contact.friend.dao;

import com.nd.smartcan.frame.dao.RestDao;
import com.nd.smartcan.frame.exception.DaoException;

import nd.sdp.android.im.contact.friend.FriendModules;
import nd.sdp.android.im.contact.friend.model.ConcernListResult;

public class ConcernListDao extends RestDao<ConcernListResult> {

	public ConcernListResult getConcernByUri(String uri) throws DaoException {
		// The uri argument is appended to ?uri= exactly as given, so for uri "u1" the request goes
		// to /concerns?uri=u1.
		return super.get(getResourceUri() + "?uri=" + uri, null, getEntityClass());
	}

	@Override
	protected String getResourceUri() {
		String uri = FriendModules.serviceUrl + "/concerns";
		return uri;
	}
}
