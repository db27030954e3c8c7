/*
 * Represents a concern entry that is decoded from JSON and also stored in the concern table, where
 * uri is both the key and uniquely indexed. Only uri and conv_id have JSON key annotations. The
 * shake and ringPath columns have none, so Jackson can bind them only by their field names. The
 * system message handler sets shake to 1 whenever a concern arrives by notification.
 */
package nd.sdp.android.im.contact.friend.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import nd.sdp.android.im.core.orm.frame.annotation.Column;
import nd.sdp.android.im.core.orm.frame.annotation.Id;
import nd.sdp.android.im.core.orm.frame.annotation.Table;

@Table(name = "concern",execAfterTableCreated = "CREATE UNIQUE INDEX IF NOT EXISTS concern_idx ON concern(uri ASC)")
@JsonIgnoreProperties(ignoreUnknown = true)
public class Concern {
	@Id(column = "uri")
	@JsonProperty("uri")
	public String uri;

	@Column(column = "conversationId")
	@JsonProperty("conv_id")
	public String conversationId;

	/**
	 * An int flag whose getter reports whether vibration is enabled.
	 */
	@Column(column = "shake")
	public int shake;

	@Column(column = "ring_path")
	public String ringPath;

	public void setShake(int shake){
		this.shake = shake;
	}

	/**
	 * 获取uri地址
	 */
	public String getUri(){
		return uri;
	}
	
	/**
	 * 是否启用震动
	 * @return 返回是否启用震动
	 */
	public int getShake(){
		return shake;
	}
	
	/**
	 * Lists every field in the form Concern:uri=a,conversationId:b,shake:1,ringPath:c, and null
	 * fields print as null.
	 */
	@Override
	public String toString(){
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("Concern:uri=").append(uri).append(",conversationId:");
		sBuilder.append(conversationId).append(",shake:").append(shake);
		sBuilder.append(",ringPath:").append(ringPath);
		return sBuilder.toString();
	}

}
