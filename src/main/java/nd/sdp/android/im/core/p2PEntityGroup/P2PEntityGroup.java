/*
 * Holds one point-to-point conversation record read from JSON: a numeric group id, a conversation
 * id and two member strings. Unknown keys are ignored, and the string fields stay empty when
 * absent.
 */
package nd.sdp.android.im.core.p2PEntityGroup;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * p2p会话实体
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class P2PEntityGroup {
    @JsonProperty("gid")
    public long gid;

    @JsonProperty("convid")
    public String convid = "";

    @JsonProperty("member1")
    public String member1 = "";

    @JsonProperty("member2")
    public String member2 = "";

    public long getGid() {

        return gid;
    }

    public String getConvid() {
        return convid;

    }

    public String getMember1() {
        return member1;
    }

    public String getMember2() {
        return member2;
    }
}
