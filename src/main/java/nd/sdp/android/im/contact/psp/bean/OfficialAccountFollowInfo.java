/*
 * Carries a follower count and a visibility text parsed from JSON.
 */
package nd.sdp.android.im.contact.psp.bean;

import com.fasterxml.jackson.annotation.JsonProperty;

public class OfficialAccountFollowInfo {
	
	@JsonProperty("follow_count")
	private int follow_count;
	@JsonProperty("is_visible")
	private String is_visible;
	
	public int getFollowCount(){
		return follow_count;
	}

	/**
	 * Only VISIBLE, in any case, counts; null or anything else means hidden.
	 */
	public boolean isVisible(){
		return "VISIBLE".equalsIgnoreCase(is_visible);
	}
}
