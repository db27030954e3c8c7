/*
 * Wraps a menu response whose buttons are the top-level entries. OfficialAccountDetail serializes
 * this same type into its menu cache and parses it back.
 */
package nd.sdp.android.im.contact.psp.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true )
public class ResultOfficialAccountMenu {
	@JsonProperty("buttons")
	@JsonDeserialize(contentAs = OfficialAccountMenu.class)
	private List<OfficialAccountMenu> buttons;
	
	public List<OfficialAccountMenu> getButtons(){
		return buttons;
	}
}
