/*
 * Decodes a blacklist response: it keeps the total and flattens the items array from user objects
 * into a list of user id strings.
 */
package nd.sdp.android.im.contact.friend.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.List;

public class ResultGetBlackList {

	@JsonProperty("total")
	private int total;

	/**
	 * This field has no JSON annotation and is filled only through setBlackList.
	 */
	private List<String> blackList;

	public int getTotal() {
		return total;
	}

	public List<String> getBlackList() {
		return blackList;
	}

	@JsonProperty("items")
	@JsonDeserialize(contentAs = BlackListUser.class)
	public void setBlackList(List<BlackListUser> userList) {
		// A null items value leaves blackList null, so getBlackList can return null. Otherwise
		// each user's id is copied in order, and null ids are copied too.
		if (userList != null) {
			blackList = new ArrayList<String>(userList.size());
			for (BlackListUser user : userList) {
				blackList.add(user.userId);
			}
		}
	}

}
