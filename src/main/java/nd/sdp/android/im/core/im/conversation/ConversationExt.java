package nd.sdp.android.im.core.im.conversation;

import android.support.annotation.NonNull;

import nd.sdp.android.im.core.orm.frame.annotation.Column;
import nd.sdp.android.im.core.orm.frame.annotation.Id;
import nd.sdp.android.im.core.orm.frame.annotation.NoAutoIncrement;
import nd.sdp.android.im.core.orm.frame.annotation.NotNull;
import nd.sdp.android.im.core.orm.frame.annotation.Table;

/**
 * 会话扩展数据，按会话id和key存储
 */
@Table(execAfterTableCreated = "create index index_%s on %s (conversation_id)", name = "conversationExt")
public class ConversationExt {
    /**
     * 会话ID
     */
    @Column(column = "conversation_id")
    @NotNull
    protected String conversationId;

    /**
     * 会话扩展SQL_ID = conversation_id_key
     */
    @Column(column = "id")
    @Id
    @NotNull
    @NoAutoIncrement
    private String id = null;

    /**
     * 会话扩展关键字
     */
    @Column(column = "key")
    protected String key;

    /**
     * 会话扩展数据
     */
    @Column(column = "value")
    protected String value;

    /**
     * 会话扩展数据
     **/
    public String getValue() {
        return value;
    }

    /**
     * 会话扩展数据对应key
     */
    @NonNull
    public String getKey() {
        return key;
    }

    /**
     * 更新会话扩展数据
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * 获取会话id
     *
     * @return 会话id
     */
    public String getConversationId() {
        return conversationId;
    }

    /**
     * 利用conversationId和Key初始化ID
     *
     * @param cid 会话id
     * @param k 扩展数据对应Key
     */
    public void init(@NonNull String cid, @NonNull String k) {
        // Runtime check behind the @NonNull annotations.
        if (cid == null || k == null) {
            throw new IllegalArgumentException("id or key can't be null");
        }

        this.conversationId = cid;
        this.key = k;
        // id is conversationId, then "_", then key. For example, "c1" and "k" give "c1_k".
        // renameConversationExt rebuilds id in this same format in SQL, so both must change
        // together.
        this.id = conversationId + "_" + key;
    }


    /**
     * 按每个扩展数据的id进行判断
     */
    @Override
    public boolean equals(Object obj) {
        // While id is null (init not called), an instance equals nothing, itself included, and
        // hashCode falls back to identity.
        if (obj != null && obj instanceof ConversationExt && id != null) {
            return id.equals(((ConversationExt) obj).id);
        } else {
            return false;
        }
    }

    /**
     * 按id获取hashcode
     */
    @Override
    public int hashCode() {
        if (id == null) {
            return super.hashCode();
        }
        return id.hashCode();
    }


    /**
     * Null until init is called. saveExt and deleteExt refuse such instances.
     */
    public String getExtId() {
        return id;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[" + this.getClass().getName()).append("conversation_id=").append(conversationId)
                .append(",id=").append(id)
                .append(",key=").append(key)
                .append(",value=").append(value)
                .append("]");
        return builder.toString();
    }


}
