/*
 * Read-only Jackson binding for one history message that maps sender, msg_id, conv_msg_id and
 * content into private fields with getters; unknown JSON properties are skipped, so added fields
 * do not fail deserialization.
 */
package nd.sdp.android.im.core.im.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HistoryMsg {
    @JsonProperty("sender")
    private String mSender;

    @JsonProperty("msg_id")
    private String mMsgId;

    @JsonProperty("conv_msg_id")
    private String mConvMsgId;

    @JsonProperty("content")
    private String mContent;

    public String getSender() {
        return mSender;
    }

    public String getMsgId() {
        return mMsgId;
    }

    public String getContent() {
        return mContent;
    }

    public String getConvMsgId() {
        return mConvMsgId;
    }
}
