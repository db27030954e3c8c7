/*
 * Builds the address of an organisation's policy resource from the org id given at construction
 * and an optional policy name.
 */
package nd.sdp.android.im.contact.friend.dao;

import android.text.TextUtils;

import com.nd.smartcan.frame.dao.RestDao;

import nd.sdp.android.im.contact.friend.FriendModules;
import nd.sdp.android.im.contact.friend.model.ResultGetOrgPolicy;

public class OrgPolicyDao extends RestDao<ResultGetOrgPolicy> {

	private String orgId;
	private String policy;

	public OrgPolicyDao(String orgId, String policy) {
		this.orgId = orgId;
		this.policy = policy;
	}

	@Override
	protected String getResourceUri() {
		String url = FriendModules.serviceUrl + "/policies/org/";
		// The org id is concatenated as is. For example, "o1" with policy "p" gives
		// /policies/org/o1?policy=p, and an empty policy gives /policies/org/o1.
		url += orgId;
		if (!TextUtils.isEmpty(policy)) {
			url += "?policy=" + policy;
		}

		return url;
	}

}
