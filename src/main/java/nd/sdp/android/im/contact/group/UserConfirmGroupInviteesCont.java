/*
 * Request body holding an integer agree value, mapped by Jackson to the JSON key "agree".
 */
package nd.sdp.android.im.contact.group;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UserConfirmGroupInviteesCont {
    @JsonProperty("agree")
    private int agree;

    public void setAgree(int value)
    {
        agree=value;
    }
}
