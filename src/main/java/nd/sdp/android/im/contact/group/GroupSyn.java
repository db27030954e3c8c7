/*
 * Jackson fills these public fields from one item of a group-list sync page; unknown keys are
 * skipped.
 */
package nd.sdp.android.im.contact.group;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One change of the user's group list: action 1 joined, 2 changed, 3 left, at revision rev.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupSyn {
    /**
     * Absent keys leave rev and action at 0, which matches no action listed above.
     */
    @JsonProperty("rev")
    public long rev;

    @JsonProperty("info")
    public GroupNode info;

    @JsonProperty("action")
    public int action;
}
