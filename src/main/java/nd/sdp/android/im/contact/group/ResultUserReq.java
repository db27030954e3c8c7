/*
 * Response body carrying a single integer result code.
 */
package nd.sdp.android.im.contact.group;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ResultUserReq {
    
    @JsonProperty("result")
    private int result;
    
    public int getResult() {
        return result;
    }
}
