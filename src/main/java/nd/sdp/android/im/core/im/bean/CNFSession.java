/*
 * Jackson binding for a session record: the session field is returned as the SessionInfo id and
 * the path field as the SessionInfo key, and unknown JSON properties are ignored.
 */
package nd.sdp.android.im.core.im.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import nd.sdp.android.im.sdk.fileTransmit.SessionInfo;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CNFSession implements SessionInfo {
    @JsonProperty("session")
    public String session;
    @JsonProperty("path")
    public String path;


    @Override
    public String getSessionId() {
        return session;
    }

    @Override
    public String getSessionKey() {
        return path;
    }
}
