/*
 * Jackson writes and reads this class as a one-key JSON object, ignoring extra keys when reading.
 */
package nd.sdp.android.im.contact.friend.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A user id wrapped as the body {"uri": ...}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Uri {
	@JsonProperty("uri")
	public String uri;
}
