/*
 * Builds the /requests resource URI, with an optional comma-separated policy filter set when the
 * object is created.
 */
package nd.sdp.android.im.contact.friend.dao;

import com.nd.smartcan.frame.dao.RestDao;

import nd.sdp.android.im.contact.friend.FriendModules;
import nd.sdp.android.im.contact.friend.model.FriendRequest;

public class RequestDao extends RestDao<FriendRequest> {

	private String[] policies;

	public RequestDao(String[] policy) {
		if (policy != null) {
			// Copies the array, so later changes to the caller's array do not alter the URI. A
			// null argument leaves policies null.
			this.policies = policy.clone();
		}
	}

	@Override
	protected String getResourceUri() {
		StringBuilder url = new StringBuilder(FriendModules.serviceUrl + "/requests") ;

		// For example, {"a","b"} gives ?policy=a,b. A null or empty array adds no query at all.
		if (policies != null && policies.length > 0) {
			url.append("?policy=");
			int size = policies.length;
			for (int i = 0; i < size; i++) {
				url.append(policies[i]);
				if (i != size - 1) {
					url.append(",");
				}
			}
		}
		return url.toString();
	}
}
