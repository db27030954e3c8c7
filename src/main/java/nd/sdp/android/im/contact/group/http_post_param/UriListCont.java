/*
 * Request body that collects uris one at a time through addUri and writes them as a list under
 * "uris". The list starts empty rather than null.
 */
package nd.sdp.android.im.contact.group.http_post_param;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.List;

/**
 * 用以创建[uri1,uri2,uri3...]格式的请求body
 */
public class UriListCont {
    @JsonProperty("uris")
    @JsonDeserialize(contentAs = Long.class)
    private List<String> uris = new ArrayList<>();

    /**
     * Returns the live list, so changes made by a caller alter the body.
     */
    public List<String> getUris() {
        return uris;
    }

    public void addUri(String uri) {
        uris.add(uri);
    }

}
