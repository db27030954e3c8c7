/*
 * Jackson reads one entry of a friend-group sync reply into this class, skipping undeclared keys.
 */
package nd.sdp.android.im.contact.friend.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One friend-group (tag) change: action 1 add, 2 update, 3 remove, at revision rev.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TagSyn {
	/**
	 * A long, like the other sync revisions.
	 */
	@JsonProperty("rev")
	public long rev;

	@JsonProperty("info")
	public FriendGroup info;

	@JsonProperty("action")
	public int action;
}
