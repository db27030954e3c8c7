/*
 * Request body holding a single integer under the agree key, written by Jackson.
 */
package nd.sdp.android.im.contact.group;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PatchGroupApproveCont {

    @JsonProperty("agree")
    private int agree;

    
    public void setAgree(int agree) {
        this.agree = agree;
    }
}
