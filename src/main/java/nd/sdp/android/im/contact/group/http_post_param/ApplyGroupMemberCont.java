/*
 * Request body sent when applying to join a group; Jackson writes the single "note" field and
 * ignores unknown properties when reading.
 */
package nd.sdp.android.im.contact.group.http_post_param;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 申请加群时，额外携带其他参数bean
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApplyGroupMemberCont {

    @JsonProperty("note")
    String note;

    public void setNote(String pNote) {
        note = pNote;
    }
}
