/*
 * Jackson reads the response's items array into the private list, building each element as a
 * GroupMember; getList is the only way out.
 */
package nd.sdp.android.im.contact.group;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

import nd.sdp.android.im.sdk.group.GroupMember;

/**
 * One page of a group's members.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultGetGroupMemberList {
    /**
     * Has no initializer, so nothing but the JSON ever sets it, and an empty array gives an empty
     * list rather than null.
     */
    @JsonProperty("items")
    @JsonDeserialize(contentAs = GroupMember.class)
    private List<GroupMember> list;

    /**
     * Null when the response has no items.
     */
    public List<GroupMember> getList() {
        return list;
    }
}
