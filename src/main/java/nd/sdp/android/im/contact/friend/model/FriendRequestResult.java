/*
 * Jackson fills this from one friend-request page reply and skips keys it does not declare.
 */
package nd.sdp.android.im.contact.friend.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

/**
 * One page of friend requests and the total count on the server. A missing items key leaves
 * the list null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FriendRequestResult {
	@JsonProperty("items")
	@JsonDeserialize(contentAs = FriendRequest.class)
	public List<FriendRequest> items;

	/**
	 * The server-wide count, not the size of this page; it stays 0 when the key is absent.
	 */
	@JsonProperty("total")
	public int total;
}
