/*
 * Jackson reads one entry of a group-member sync reply into this class, skipping keys it does not
 * declare; info holds the affected member as a GroupMember.
 */
package nd.sdp.android.im.contact.group;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import nd.sdp.android.im.sdk.group.GroupMember;

/**
 * One change of a group's members: action 1 added, 2 changed, 3 removed, at revision rev.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupMemberSyn {
    @JsonProperty("rev")
    public long rev;

    @JsonProperty("info")
    public GroupMember info;

    @JsonProperty("action")
    public int action;
}
