/*
 * Result of inviting users to a group, split into three uid lists by outcome from the accepted,
 * waiting and refused arrays. Unknown keys are ignored, and a list stays null when its key is
 * absent from the response.
 */
package nd.sdp.android.im.contact.group;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

/**
 * 邀请加入群结果
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultGroupInvite {
    // 直接加入的人
    @JsonProperty("accepted")
    @JsonDeserialize(contentAs = String.class)
    private List<String> added_uids;
    // 未确认uid
    @JsonProperty("waiting")
    @JsonDeserialize(contentAs = String.class)
    private List<String> unconfirmed;
    // 未接受uid，即拒绝用户
    @JsonProperty("refused")
    @JsonDeserialize(contentAs = String.class)
    private List<String> unaccepted_uids;
    
    public List<String> getAddedUids() {
        return added_uids;
    }
    
    public List<String> getUnconfirmed() {
		return unconfirmed;
	}
    
    public List<String> getUnacceptedUids() {
        return unaccepted_uids;
    }
}
