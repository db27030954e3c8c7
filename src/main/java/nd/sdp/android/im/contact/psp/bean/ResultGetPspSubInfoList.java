/*
 * Wraps a JSON response holding only a list of account details. Unknown fields are ignored, and
 * items is null when the key is absent.
 */
package nd.sdp.android.im.contact.psp.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultGetPspSubInfoList {
	@JsonProperty("items")
	@JsonDeserialize(contentAs = OfficialAccountDetail.class)
    private List<OfficialAccountDetail> items;
    
    public List<OfficialAccountDetail> getItems(){
    	return items;
    }
}
