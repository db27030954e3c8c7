/*
 * Decodes a friend list response: the total count and the items array, with each element read as a
 * Friend. Setters for both fields also let a result be built by hand.
 */
package nd.sdp.android.im.contact.friend.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

import nd.sdp.android.im.sdk.friend.Friend;

public class ResultGetFriends {
	@JsonProperty("total")
	private int total;

	@JsonProperty("items")
	@JsonDeserialize(contentAs = Friend.class)
	private List<Friend> list;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<Friend> getList() {
		return list;
	}

	public void setList(List<Friend> list) {
		this.list = list;
	}

}
