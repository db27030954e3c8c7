/*
 * Request body for posting a group notice under the content key. It serves as its own converter:
 * toJson builds the JSON text by hand and toObject parses it back with org.json.
 */
package nd.sdp.android.im.contact.group;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.smartcan.core.restful.IJsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PostGroupNotice implements IJsonConverter{
   
    @JsonProperty("content")
    private String notice;
    
    public void setNotice(String groupNotice) {
        notice = groupNotice;
    }

    /**
     * Ignores obj and writes this notice as a JSON object: notice hi gives {"content":"hi"}.
     */
    @Override
    public String toJson(Object obj) {
        // JSONObject.quote escapes quotes and backslashes in the text, and writes a null notice as
        // an empty string.
        return "{\"content\":" + JSONObject.quote(notice) + "}";
    }

    /**
     * Always returns a new instance: malformed JSON prints the stack trace and leaves notice null,
     * while a missing content key gives an empty string from optString.
     */
    @Override
    public Object toObject(String json) {
        PostGroupNotice notice = new PostGroupNotice();
        try {
            JSONObject jsonObject = new JSONObject(json);
            String content = jsonObject.optString("content");
            notice.setNotice(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return notice;
    }     
}
