/*
 * Response body listing group requests as GroupItem entries from the items array; unknown keys are
 * ignored, and the list is null when items is absent.
 */
package nd.sdp.android.im.contact.group;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultGroupRequestList {
    
    @JsonProperty("items")
    @JsonDeserialize(contentAs = GroupItem.class)
    List<GroupItem> groupRequests;
    
    public List<GroupItem> getGroupRequests() {
        return groupRequests;
    }
}
