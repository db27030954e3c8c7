/*
 * Request body carrying one mobile message config string under cfg_mobile, written by Jackson.
 */
package nd.sdp.android.im.contact.group;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupMessageConfig {
    
    @JsonProperty("cfg_mobile")
    private String cfg_mobile;
    
    public void setCfgMobile(String conf) {
        cfg_mobile = conf;
    } 
}
