/*
 * Wraps a JSON page of recommended accounts. hasMore is read from the key "if", and items is null
 * when the response has no items key.
 */
package nd.sdp.android.im.contact.psp.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultGetRecommendPspList {
	@JsonProperty("if")
	private int hasMore;
	@JsonProperty("items")
	@JsonDeserialize(contentAs = OfficialAccountDetail.class)
    private List<OfficialAccountDetail> items;
    
    public int getHasMore(){
    	return hasMore;
    }
    
    public List<OfficialAccountDetail> getItems(){
    	return items;
    }
}
