/*
 * Jackson reads group_rev into groupRev and skips any other key; without it groupRev stays 0.
 */
package nd.sdp.android.im.contact.group;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The server's current revision of the user's group list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultGroupSynRev {
    @JsonProperty("group_rev")
    public long groupRev;
}
