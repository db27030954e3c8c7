/*
 * Holds one blacklist sync record decoded from JSON: a revision number, the affected user and an
 * action code, with unknown keys ignored.
 */
package nd.sdp.android.im.contact.friend.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BlackListSyn {
	@JsonProperty("rev")
	public long rev;

	@JsonProperty("info")
	public BlackListUser info;

	@JsonProperty("action")
	public int action;
}
