/*
 * Response body for recommended groups: a total count and one page of GroupDetail items read from
 * the items array.
 */
package nd.sdp.android.im.contact.group;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

public class ResultGetRecomGroupList {
	/** 群总数 */
	@JsonProperty("total")
	private int total;
	/** 群组信息列表*/
	@JsonProperty("items")
	@JsonDeserialize(contentAs = GroupDetail.class)
	private List<GroupDetail> list;
	
	public int getTotal() {
		return total;
	}
	
	public List<GroupDetail> getList() {
		return list;
	}
}
