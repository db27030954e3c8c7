/*
 * Request body that Jackson writes as a one-field object {"uri": value}, filled through setUri.
 */
package nd.sdp.android.im.contact.group.http_post_param;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 用以创建"uri:{uri}"格式请求的body
 */
public class UriDefCont {

    @JsonProperty("uri")
    private String uri;

    public void setUri(String uri) {
        this.uri = uri;
    }
}
