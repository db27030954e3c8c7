/*
 * Jackson fills four private fields from one related-group item; the getters pass group and
 * operator through and turn the raw status and flag integers into enum constants through their
 * getByValue lookups on every call.
 */
package nd.sdp.android.im.contact.group.server_model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import nd.sdp.android.im.sdk.group.Group;
import nd.sdp.android.im.sdk.group.enumConst.RelatedGroupFlag;
import nd.sdp.android.im.sdk.group.enumConst.RelatedGroupStatus;

/**
 * A group related to the user as the server lists it: the group ("info"), who related it, and
 * the relation's status and flag values.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SRelatedGroup {
    @JsonProperty("info")
    private Group group;

    @JsonProperty("operator")
    private String operator;

    /**
     * Stored as the raw int, so a value the enum does not know is still kept and only the lookup
     * decides what it maps to.
     */
    @JsonProperty("status")
    private int status;

    @JsonProperty("flag")
    private int flag;

    public Group getGroup() {
        return group;
    }

    public String getOperator() {
        return operator;
    }

    /**
     * The result for an unknown integer is whatever RelatedGroupStatus.getByValue returns for it.
     */
    public RelatedGroupStatus getRelatedGroupStatus() {
        return RelatedGroupStatus.getByValue(status);
    }

    public RelatedGroupFlag getRelatedGroupFlag() {
        return RelatedGroupFlag.getByValue(flag);
    }
}
