/*
 * Wraps the items array of an organization friend policy response and decodes each element as an
 * OrgFriendPolicy.
 */
package nd.sdp.android.im.contact.friend.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

public class ResultGetOrgPolicy {
	@JsonProperty("items")
	@JsonDeserialize(contentAs = OrgFriendPolicy.class)
	private List<OrgFriendPolicy> list;

	public List<OrgFriendPolicy> getList() {
		return list;
	}
}
