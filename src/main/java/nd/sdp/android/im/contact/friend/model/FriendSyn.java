/*
 * Jackson reads one entry of a friend sync reply into this class, skipping undeclared keys.
 */
package nd.sdp.android.im.contact.friend.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import nd.sdp.android.im.sdk.friend.Friend;

/**
 * One friend change: action 1 add, 2 update, 3 remove, at revision rev.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FriendSyn {
	/**
	 * A long, so revisions beyond the int range still read.
	 */
	@JsonProperty("rev")
	public long rev;

	@JsonProperty("info")
	public Friend info;

	@JsonProperty("action")
	public int action;
}
