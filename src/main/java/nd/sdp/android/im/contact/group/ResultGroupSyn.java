/*
 * Jackson reads items as GroupSyn entries and end as the last-page flag, skipping any other key.
 */
package nd.sdp.android.im.contact.group;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of changes of the user's group list after a revision, oldest first; end is 1 on the last page.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultGroupSyn {
    /**
     * Starts empty, so a response without items yields an empty page rather than null.
     */
    @JsonProperty("items")
    @JsonDeserialize(contentAs = GroupSyn.class)
    public List<GroupSyn> groupSyns = new ArrayList<GroupSyn>();

    /**
     * An absent key leaves 0, the same as "not the last page".
     */
    @JsonProperty("end")
    public int end;
}
