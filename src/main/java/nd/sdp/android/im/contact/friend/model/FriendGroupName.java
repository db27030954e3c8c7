/*
 * Carries only a friend group title under the JSON key title, and ignores unknown keys when
 * decoding.
 */
package nd.sdp.android.im.contact.friend.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FriendGroupName {
	@JsonProperty("title")
	public String friendGroupName;

	public void setFriendGroupName(String name) {
		friendGroupName = name;
	}

}
