/*
 * Jackson reads and writes the single messages key; other keys in a response are skipped.
 */
package nd.sdp.android.im.core.entityGroup;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The body posted to and read from /conversations/multi_messages: {"messages": [...]}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ForwardMessageBeanList implements Serializable {
    /**
     * Starts empty, so a new instance serializes as an empty array until filled; contentAs builds
     * each element as a ForwardMessageBean.
     */
    @JsonDeserialize(contentAs = ForwardMessageBean.class)
    @JsonProperty("messages")
    public List<ForwardMessageBean> messages = new ArrayList<ForwardMessageBean>();
}
