/*
 * Jackson fills this from one friend sync reply and skips keys it does not declare.
 */
package nd.sdp.android.im.contact.friend.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of friend changes after a revision, oldest first; end is 1 on the last page.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FriendSynResult {
	/**
	 * Starts empty, so a reply without items yields an empty list rather than null.
	 */
	@JsonProperty("items")
	@JsonDeserialize(contentAs = FriendSyn.class)
	public List<FriendSyn> friendSyns = new ArrayList<FriendSyn>();

	@JsonProperty("end")
	public int end;
}
