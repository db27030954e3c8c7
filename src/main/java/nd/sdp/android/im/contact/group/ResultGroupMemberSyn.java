/*
 * Jackson fills the page from the response: items become GroupMemberSyn entries, end the last-page
 * flag; other keys are skipped.
 */
package nd.sdp.android.im.contact.group;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of changes of a group's members after a revision, oldest first; end is 1 on the last page.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultGroupMemberSyn {
    /**
     * Starts empty, so a response without an items key still gives a list to iterate.
     */
    @JsonProperty("items")
    @JsonDeserialize(contentAs = GroupMemberSyn.class)
    public List<GroupMemberSyn> groupMemberSyns = new ArrayList<GroupMemberSyn>();

    /**
     * Stays 0 when the key is absent, which reads as "more pages follow".
     */
    @JsonProperty("end")
    public int end;
}
