/*
 * Pairs a policy name with its integer value, both decoded from JSON keys of the same names.
 */
package nd.sdp.android.im.contact.friend.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 加好友策略实体类
 */
public class OrgFriendPolicy {
	@JsonProperty("policy_value")
	public int policy_value;
	@JsonProperty("policy")
	public String policy;
}
