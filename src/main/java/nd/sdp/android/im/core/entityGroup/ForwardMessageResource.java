/*
 * Jackson reads the rid key into the public field and skips the rest; rid stays null when absent.
 */
package nd.sdp.android.im.core.entityGroup;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The server's answer to a posted forward list: the resource id under which it keeps the list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ForwardMessageResource {
    @JsonProperty("rid")
    public String rid;
}
