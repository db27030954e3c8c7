/*
 * Jackson binding for a history search reply: each element of the items array is deserialized as a
 * HistoryMsg, and other properties are ignored.
 */
package nd.sdp.android.im.core.im.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchHistoryMsgResult {
    @JsonProperty("items")
    @JsonDeserialize(contentAs = HistoryMsg.class)
    private List<HistoryMsg> mHistoryMsgs;

    /**
     * Null when the reply has no items property.
     */
    public List<HistoryMsg> getHistoryMsgs() {
        return mHistoryMsgs;
    }
}
