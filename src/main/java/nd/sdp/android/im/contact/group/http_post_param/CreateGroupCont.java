/*
 * Request body for creating a group. Callers fill it through the setters, and Jackson writes each
 * field under the snake-case name in its JsonProperty. Unknown properties are ignored when
 * reading.
 */
package nd.sdp.android.im.contact.group.http_post_param;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

/**
 * 创建部门群/讨论组传参bean
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CreateGroupCont {

    @JsonProperty("gname")
    private String mGroupName;

    @JsonProperty("introduction")
    private String mIntroduction;

    /**
     * Request policy and tag are primitive ints, so they are sent as 0 when their setters are
     * never called.
     */
    @JsonProperty("request_policy")
    private int mRequestPolicy;

    @JsonProperty("tag")
    private int tag;

    /**
     * Member uris sent under "members"; the setter stores the caller's list itself, so later
     * changes to that list show up in the body.
     */
    @JsonProperty("members")
    @JsonDeserialize(contentAs = String.class)
    private List<String> mUris;

    public void setGroupName(String name) {
        mGroupName = name;
    }

    public void setIntroduction(String groupIntroduction) {
        mIntroduction = groupIntroduction;
    }

    public void setRequestPolicy(int requestPolicy) {
        mRequestPolicy = requestPolicy;
    }

    public void setTag(int t) {
        this.tag = t;
    }

    public void setUris(List<String> uri) {
        this.mUris = uri;
    }
}
