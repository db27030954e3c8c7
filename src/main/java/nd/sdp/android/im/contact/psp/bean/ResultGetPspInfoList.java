/*
 * Wraps a JSON response listing account details. Unknown fields are ignored, and items stays null
 * if the response lacks an items key.
 */
package nd.sdp.android.im.contact.psp.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultGetPspInfoList {
	@JsonProperty("count")
	private int count = 0;
	/**
	 * Each element is built as an OfficialAccountDetail, which includes its table annotations.
	 */
	@JsonProperty("items")
	@JsonDeserialize(contentAs = OfficialAccountDetail.class)
    private List<OfficialAccountDetail> items;
    
    public List<OfficialAccountDetail> getItems(){
    	return items;
    }
}
