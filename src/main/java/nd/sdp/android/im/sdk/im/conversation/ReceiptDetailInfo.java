/*
 * Jackson-bound read state of one user from a receipt detail: the uid and a read flag that stays
 * false when read is absent.
 */
package nd.sdp.android.im.sdk.im.conversation;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReceiptDetailInfo {

    @JsonProperty("uid")
    private String mUid;

    @JsonProperty("read")
    private boolean mIsRead;


    public String getUid() {
        return mUid;
    }

    public boolean isRead() {
        return mIsRead;
    }
}
