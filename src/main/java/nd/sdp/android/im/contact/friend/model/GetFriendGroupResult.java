/*
 * Wraps the items array of a friend group list response and decodes each element as a FriendGroup.
 * The list can be read only through its getter.
 */
package nd.sdp.android.im.contact.friend.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

public class GetFriendGroupResult {
	@JsonProperty("items")
	@JsonDeserialize(contentAs = FriendGroup.class)
	private List<FriendGroup> list;

	public List<FriendGroup> getList() {
		return list;
	}
}
