/*
 * Jackson target for a group receipt response: the items array becomes a list of
 * ReceiptDetailInfo, and unknown fields are ignored.
 */
package nd.sdp.android.im.sdk.im.conversation;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupReceiptDetail {

    @JsonProperty("items")
    @JsonDeserialize(contentAs = ReceiptDetailInfo.class)
    private List<ReceiptDetailInfo> mDetailInfoList;


    /**
     * Null when the response has no items field, since the field has no initializer.
     */
    public List<ReceiptDetailInfo> getDetailInfoList() {
        return mDetailInfoList;
    }
}
