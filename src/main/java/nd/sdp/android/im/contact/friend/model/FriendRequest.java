/*
 * Stores a friend request in the friend_requests table, keyed by a uri that is supplied rather
 * than generated, and decodes the same fields from JSON. Several JSON keys differ from the field
 * names: message fills note, approval fills state and tag_id fills friendGroupId.
 */
package nd.sdp.android.im.contact.friend.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import nd.sdp.android.im.core.orm.frame.annotation.Column;
import nd.sdp.android.im.core.orm.frame.annotation.Id;
import nd.sdp.android.im.core.orm.frame.annotation.NoAutoIncrement;
import nd.sdp.android.im.core.orm.frame.annotation.Table;

@Table(name = "friend_requests")
@JsonIgnoreProperties(ignoreUnknown = true)
public class FriendRequest {
	@Id(column = "_uri")
	@NoAutoIncrement
	@JsonProperty("uri")
	public String uri;

	@Column(column = "_tag_id")
	@JsonProperty("tag_id")
	public long friendGroupId;

	@Column(column = "_message")
	@JsonProperty("message")
	public String note;

	@Column(column = "_state")
	@JsonProperty("approval")
	public int state;

	@Column(column = "_operator")
	@JsonProperty("operator")
	public int operator;
}
