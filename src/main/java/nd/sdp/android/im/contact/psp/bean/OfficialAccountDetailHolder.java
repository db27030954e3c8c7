/*
 * Pairs a title, empty by default, with a list of account details; only the title is exposed.
 */
package nd.sdp.android.im.contact.psp.bean;

import java.util.ArrayList;
import java.util.List;

public class OfficialAccountDetailHolder {
	private String title = "";
	private List<OfficialAccountDetail> details = new ArrayList<OfficialAccountDetail>();
	
	public String getTitle(){
		return title;
	}
}
