/*
 * Wraps a response body whose items array is read into P2PEntityGroup records, ignoring unknown
 * keys. The list stays null when the items key is absent.
 */
package nd.sdp.android.im.core.p2PEntityGroup;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class P2PEntityGroupInfo {
    @JsonProperty("items")
    @JsonDeserialize(contentAs = P2PEntityGroup.class)
    private List<P2PEntityGroup> members;

    public List<P2PEntityGroup> getMembers() {
        return members;
    }
}
