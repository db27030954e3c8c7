/*
 * One entry of the group list response, holding the user's group info, the message config value
 * and the user's grade in that group; unknown JSON keys are ignored.
 */
package nd.sdp.android.im.contact.group;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import nd.sdp.android.im.sdk.group.Group;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupNode {
    /**
     * 用户的群资料
     */
    @JsonProperty("group_info")
    @JsonDeserialize(contentAs = Group.class)
    Group group_info;
    /**
     * 群消息配置信息
     */
    @JsonProperty("cfg_mobile")
    @JsonDeserialize(contentAs = GroupMessageConfig.class)
    int groupMessageConfig;
  
    @JsonProperty("member_grade")
    int member_grade;
    
    /**
     * Returns 0 when member_grade was absent from the JSON, the int default.
     */
    public int getMemberGrade() {
        return member_grade;
    }
    
    public Group getGroupInfo() {
        return group_info;
    }
    
    public int getGroupMessageConfig(){
        return groupMessageConfig;
    }
}
