/*
 * Jackson reads the items array into the private list, each element built as a GroupDetail;
 * getList hands it out.
 */
package nd.sdp.android.im.contact.group;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

/**
 * One page of groups found by a keyword search.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultSearchGroupList {
    /**
     * No initializer, so only the JSON sets it; an empty array gives an empty list, not null.
     */
    @JsonProperty("items")
    @JsonDeserialize(contentAs = GroupDetail.class)
    private List<GroupDetail> list;

    /**
     * Null when the response has no items.
     */
    public List<GroupDetail> getList() {
        return list;
    }
}
