/*
 * Jackson fills this from one blacklist sync reply and skips any key it does not declare.
 */
package nd.sdp.android.im.contact.friend.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of blacklist changes after a revision, oldest first; end is 1 on the last page.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BlackListSynResult {
	/**
	 * Starts empty, so a reply without items gives an empty list, not null.
	 */
	@JsonProperty("items")
	@JsonDeserialize(contentAs = BlackListSyn.class)
	public List<BlackListSyn> blackListSyns = new ArrayList<BlackListSyn>();

	@JsonProperty("end")
	public int end;
}
