/*
 * Response body of the query and increment calls: items become a list of simple states.
 * update_time is a primitive, so it reads as 0 when absent, and unknown keys are ignored.
 */
package nd.sdp.android.im.core.policy.noDisturb;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NoDisturbSimpleList {
    @JsonProperty("items")
    @JsonDeserialize(contentAs = NoDisturbSimple.class)
    public List<NoDisturbSimple> entities;

    @JsonProperty("update_time")
    @JsonDeserialize(contentAs = Long.class)
    public long updateTime;
}
