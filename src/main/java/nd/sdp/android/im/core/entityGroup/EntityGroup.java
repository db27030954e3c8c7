/*
 * Maps one entity-group record both from server JSON (convid, gid, grouptype, with other fields
 * ignored) and to the local entity_group table. In that table conversationId is the primary key,
 * and an index on it is created right after the table. Only groupId and type have getters;
 * conversationId appears just in toString.
 */
package nd.sdp.android.im.core.entityGroup;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import nd.sdp.android.im.core.orm.frame.annotation.Column;
import nd.sdp.android.im.core.orm.frame.annotation.Id;
import nd.sdp.android.im.core.orm.frame.annotation.NotNull;
import nd.sdp.android.im.core.orm.frame.annotation.Table;

/**
 * 实体群信息类。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Table(name = "entity_group", execAfterTableCreated = "CREATE INDEX index_entity_group ON entity_group (conversationId)")
public class EntityGroup {

    // 会话Id
    @Id
    @NotNull
    @Column(column = "conversationId")
    @JsonProperty("convid")
    private String conversationId;

    // 实体群Id
    @Column(column = "groupId")
    @JsonProperty("gid")
    private String groupId;

    // 实体群类型
    @Column(column = "entityGroupType")
    @JsonProperty("grouptype")
    private int entityGroupType;

    public String getGroupId() {
        return groupId;
    }

    public int getEntityGroupType() {
        return entityGroupType;
    }

    /**
     * Prints the class name followed by each field in brackets, for logs.
     */
    @Override
    public String toString() {
        return getClass().getName() + "[ conversationId = " + conversationId + "]" +
                "[groupId=" + groupId + "]" + "[entityGroupType=" + entityGroupType + "]";
    }
}
