/*
 * Holds the server's entity group query response, whose items array is deserialized as EntityGroup
 * objects; getEntityGroupByConversationId uses only its first entry.
 */
package nd.sdp.android.im.core.entityGroup;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EntityGroupInfo {

    @JsonProperty("items")
    @JsonDeserialize(contentAs = EntityGroup.class)
    private List<EntityGroup> members;

    public List<EntityGroup> getMembers() {
        return members;
    }
}
