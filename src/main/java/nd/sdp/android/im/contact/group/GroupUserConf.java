/*
 * Holds the user's group invite setting, read from and written to invite_cfg as an integer through
 * the privacy accessors; unknown keys are ignored.
 */
package nd.sdp.android.im.contact.group;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupUserConf {
     /*
     * 群邀请配置
     */
      @JsonProperty("invite_cfg")
      private int privacy;

      public int getPrivacy() {
          return privacy;
      }

      public void setPrivacy(int privacy) {
          this.privacy = privacy;
      } 
   
}
