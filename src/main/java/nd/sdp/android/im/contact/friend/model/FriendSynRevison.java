/*
 * Carries three sync revision numbers decoded from JSON, for friend groups (tag_rev), friends and
 * the blacklist, and ignores any other keys.
 */
package nd.sdp.android.im.contact.friend.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FriendSynRevison {
	@JsonProperty("tag_rev")
	public long tagRev;
	
	@JsonProperty("friend_rev")
	public long friendRev;

	@JsonProperty("blacklist_rev")
	public long blackListRev;
}
