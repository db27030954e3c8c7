/*
 * Jackson maps the snake-case JSON keys onto six private fields with plain getters and setters,
 * and the class is Serializable so a whole list can be passed on. equals compares every field, the
 * strings through the null-tolerant helper same, while hashCode mixes only msgId, time,
 * conversationId and sender; equal beans still agree on those four, so the contract holds, and
 * beans that differ only in content or customType simply share a hash.
 */
package nd.sdp.android.im.core.entityGroup;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One message of a multi-message forward, as the entity-group server keeps it under
 * /conversations/multi_messages. Equal when all six fields are equal.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ForwardMessageBean implements Serializable {
    @JsonProperty("content")
    private String content;

    @JsonProperty("time")
    private long time;

    @JsonProperty("msg_id")
    private long msgId;

    @JsonProperty("custom_type")
    private String customType;

    @JsonProperty("convid")
    private String conversationId;

    @JsonProperty("sender")
    private String sender;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public String getCustomType() {
        return customType;
    }

    public void setCustomType(String customType) {
        this.customType = customType;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ForwardMessageBean)) {
            return false;
        }
        ForwardMessageBean that = (ForwardMessageBean) o;
        // The two longs are compared first; same handles the four strings so a null field never
        // throws.
        return time == that.time && msgId == that.msgId
                && same(content, that.content) && same(customType, that.customType)
                && same(conversationId, that.conversationId) && same(sender, that.sender);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XORing its halves; e.g. msgId 0x100000002 gives
        // 0x100000002 ^ 0x1 = 0x100000003, cast to int 3.
        int result = (int) (msgId ^ (msgId >>> 32));
        // Multiplying by 31 before adding each field makes the result depend on the order of
        // fields, not only on their values.
        result = 31 * result + (int) (time ^ (time >>> 32));
        result = 31 * result + (conversationId != null ? conversationId.hashCode() : 0);
        result = 31 * result + (sender != null ? sender.hashCode() : 0);
        return result;
    }

    /**
     * Null equals only null; otherwise String.equals decides, so two absent values count as equal.
     */
    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
