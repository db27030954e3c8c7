/*
 * Jackson-mapped pair of a conversation id and its no-disturb flag; unknown JSON properties are
 * ignored.
 */
package nd.sdp.android.im.core.policy.noDisturb;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A conversation's no-disturb state as the server sends and takes it: 1 on, 0 off.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NoDisturbSimple {
    @JsonProperty("convid")
    public String convid;

    /**
     * An int, so a missing property leaves it 0 (off).
     */
    @JsonProperty("no_disturb")
    public int no_disturb;
}
