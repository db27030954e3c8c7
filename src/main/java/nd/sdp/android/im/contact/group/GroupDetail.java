/*
 * Holds one group record as the server sends it, mapping short JSON keys such as gno and gid onto
 * named fields that Jackson fills; unknown keys are ignored. Values are read through getters only,
 * as no setters are present. Two records are equal when their ids, number, owner, member count,
 * names, introduction, conversation id and creation time all match.
 */
package nd.sdp.android.im.contact.group;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 服务器返回群信息实体类
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupDetail {
    /**
     * 群编号
     */
    @JsonProperty("gno")
    private long groupNumber;
    /**
     * 群名
     */
    @JsonProperty("gname")
    private String groupName;
    /**
     * 群主id
     */
    @JsonProperty("owner_uri")
    private long ownerUri;
    /**
     * 群成员数
     */
    @JsonProperty("member_num")
    private int memberCount;
    /**
     * 群简介
     */
    @JsonProperty("introduction")
    private String introduction;
    /**
     * 群Id
     */
    @JsonProperty("gid")
    private long groupId;
    /**
     * 群对应会话id
     */
    @JsonProperty("convid")
    private String conversationId;
    /**
     * 群头像标记
     */
    @JsonProperty("tag")
    private int tag;
    /**
     * 群资料版本
     */
    @JsonProperty("simple_sequencer")
    private String sequencer;
    /**
     * 成员列表版本
     */
    @JsonProperty("full_sequencer")
    private String fullSequencer;
    
    @JsonProperty("create_time")
    private String createTime;

    /**
     * Compares ownerUri, createTime, groupId, groupNumber, conversationId, memberCount, groupName
     * and introduction; tag, sequencer and fullSequencer are not compared, so records that differ
     * only in those versions or tag are equal.
     */
    @Override
    public boolean equals(Object o) {
        // 同一对象，直接相等
        if (this == o) {
            return true;
        }
        // 为null或类型不同，不相等
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        GroupDetail groupInfo = (GroupDetail) o;

        // 进行值的比较
        return ownerUri == groupInfo.ownerUri && same(createTime, groupInfo.createTime) && groupId == groupInfo.groupId && groupNumber == groupInfo.groupNumber && same(conversationId, groupInfo.conversationId) && memberCount == groupInfo.memberCount && same(groupName, groupInfo.groupName) && same(introduction, groupInfo.introduction);
    }

    /**
     * Null-tolerant string match: two nulls are the same, and a null against a non-null is not.
     */
    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	public long getGroupId() {
        return groupId;
    }
    
    public String getGroupName() {
		return groupName;
	}
    
    public long getOwnerUri() {
		return ownerUri;
	}
    
    public int getMemberCount() {
		return memberCount;
	}

	public String getIntroduction() {
		return introduction;
	}
	
	public long getGroupNumber() {
		return groupNumber;
	}

	public String getConversationId() {
		return conversationId;
	}
	
	public String getSequencer() {
		return sequencer;
	}

	public String getFullSequencer() {
		return fullSequencer;
	}
    
    public int getTag() {
		return tag;
	}

}
