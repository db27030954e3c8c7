/*
 * Carries a list of forwarded messages read from the JSON messages array. The list starts empty,
 * so a response without that field leaves an empty list instead of null.
 */
package nd.sdp.android.im.core.entityGroup;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.sdk.im.message.ForwardMessage;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ForwardMessageList implements Serializable {
    @JsonDeserialize(contentAs = ForwardMessage.class)
    @JsonProperty("messages")
    public List<ForwardMessage> messages = new ArrayList<ForwardMessage>();

}
