/*
 * Jackson reads member_rev into memberRev and skips every other key; when absent it stays 0.
 */
package nd.sdp.android.im.contact.group;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The server's current revision of one group's member list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultGroupSynInfoRev {
    @JsonProperty("member_rev")
    public long memberRev;
}
