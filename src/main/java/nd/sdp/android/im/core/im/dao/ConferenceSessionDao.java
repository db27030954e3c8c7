/*
 * REST DAO whose resource address is the configured meeting address plus
 * /api/conferences/{meetingId}/cs_sessions, with meetingId inserted as given.
 */
package nd.sdp.android.im.core.im.dao;

import com.nd.smartcan.frame.dao.RestDao;

import nd.sdp.android.im.core.im.bean.CNFSession;
import nd.sdp.android.im.sdk.MeetingAddressHolder;

public class ConferenceSessionDao extends RestDao<CNFSession>{
	private String meetingId;
	public ConferenceSessionDao(String meetingId){
		this.meetingId = meetingId;
	}
	
	@Override
	protected String getResourceUri() {
		String url = MeetingAddressHolder.getMeetingAddr();
		// Read on each call, so a changed meeting address applies to later requests.
		return url + "/api/conferences/" + meetingId + "/cs_sessions";
	}
	
}
