/*
 * Holds a session value and a path read from JSON, handing the path out as the session key and the
 * session value as the session id.
 */
package nd.sdp.android.im.contact.psp.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import nd.sdp.android.im.sdk.fileTransmit.SessionInfo;

@JsonIgnoreProperties(ignoreUnknown = true )
public class OfficalAccountSession implements SessionInfo {

	@JsonProperty("session")
	private String mSession;
	@JsonProperty("path")
	private String mPath;
	
	@Override
	public String getSessionKey() {
		return mPath;
	}

	@Override
	public String getSessionId() {
		return mSession;
	}

}
