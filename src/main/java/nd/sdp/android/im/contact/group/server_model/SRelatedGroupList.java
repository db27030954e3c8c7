/*
 * Jackson reads the items array into a list of SRelatedGroup entries, exposed as-is by
 * getSRelatedGroupList.
 */
package nd.sdp.android.im.contact.group.server_model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the user's related groups.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SRelatedGroupList {
    /**
     * Starts empty, so a response without items gives an empty list to iterate instead of null.
     */
    @JsonProperty("items")
    @JsonDeserialize(contentAs = SRelatedGroup.class)
    private List<SRelatedGroup> list = new ArrayList<SRelatedGroup>();

    public List<SRelatedGroup> getSRelatedGroupList() {
        return list;
    }
}
