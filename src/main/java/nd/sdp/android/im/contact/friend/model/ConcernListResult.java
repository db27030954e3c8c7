/*
 * Wraps the items array of a concern list response, decodes each element as a Concern and ignores
 * unknown keys.
 */
package nd.sdp.android.im.contact.friend.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ConcernListResult {
	@JsonProperty("items")
	@JsonDeserialize(contentAs=Concern.class)
	public List<Concern> concernList;
}
