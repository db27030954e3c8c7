/*
 * Describes one menu entry read from JSON, ignoring unknown fields. Its text fields default to
 * empty strings, and its children nest as entries of the same type, so a menu forms a tree.
 */
package nd.sdp.android.im.contact.psp.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true )
public class OfficialAccountMenu {
	// 菜单的类型
	@JsonProperty("type")
	private String type = "";
	// 菜单标题
	@JsonProperty("name")
	private String name = "";
	// 菜单KEY值
	@JsonProperty("key")
    private String key = "";
    // 网页链接
	@JsonProperty("url")
	private String url = "";
	// 二级菜单
	@JsonProperty("sub_buttons")
	@JsonDeserialize(contentAs = OfficialAccountMenu.class)
	private List<OfficialAccountMenu> sub_buttons = null;
	
	public String getType(){
		return type;
	}
	
	public String getName(){
		return name;
	}
	
	public String getKey(){
		return key;
	}
	
	public String getUrl(){
		return url;
	}
	
	public List<OfficialAccountMenu> getSubButtons(){
		return sub_buttons;
	}
}
