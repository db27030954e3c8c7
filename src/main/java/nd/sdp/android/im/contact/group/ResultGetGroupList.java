/*
 * Response body for the group list, holding the items array as GroupNode entries; unknown keys are
 * ignored and the list is null when items is absent.
 */
package nd.sdp.android.im.contact.group;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultGetGroupList {
    
    //群组信息列表
    @JsonProperty("items")
    @JsonDeserialize(contentAs = GroupNode.class)
    private List<GroupNode> list;
    
    public List<GroupNode> getList() {
        return list;
    } 
}
