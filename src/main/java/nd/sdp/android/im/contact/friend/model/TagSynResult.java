/*
 * Jackson fills this from one friend-group sync reply and skips keys it does not declare.
 */
package nd.sdp.android.im.contact.friend.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of friend-group changes after a revision, oldest first; end is 1 on the last page.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TagSynResult {
	/**
	 * Starts empty, so a missing items key leaves an empty list, not null.
	 */
	@JsonProperty("items")
	@JsonDeserialize(contentAs = TagSyn.class)
	public List<TagSyn> tagSyns = new ArrayList<TagSyn>();

	@JsonProperty("end")
	public int end;
}
