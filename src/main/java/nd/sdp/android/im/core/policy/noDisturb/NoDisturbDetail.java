/*
 * Stores one conversation's do-not-disturb state, both as a JSON response body and as a row of the
 * ORM table noDisturb. Rows are keyed by conversation id, with an index on that column. Equality
 * and hashing use only the conversation id, so a set treats two details for the same conversation
 * as one, whatever their state or time.
 */
package nd.sdp.android.im.core.policy.noDisturb;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import nd.sdp.android.im.core.orm.frame.annotation.Column;
import nd.sdp.android.im.core.orm.frame.annotation.Id;
import nd.sdp.android.im.core.orm.frame.annotation.NoAutoIncrement;
import nd.sdp.android.im.core.orm.frame.annotation.NotNull;
import nd.sdp.android.im.core.orm.frame.annotation.Table;

@JsonIgnoreProperties(ignoreUnknown = true)
@Table(name = "noDisturb", execAfterTableCreated = "CREATE INDEX index_no_disturb ON noDisturb (conversationId)")
public class NoDisturbDetail {
    /**
     * 会话的Id
     */
    @Column(column = "conversationId")
    @Id
    @NoAutoIncrement
    @NotNull
    @JsonProperty("convid")
    private String mConversationId;

    /**
     * 免打扰的状态
     */
    @Column(column = "IsNoDisturb")
    @JsonProperty("no_disturb")
    private int mIsNoDisturb;

    /**
     * 更新的时间
     */
    @Column(column = "time")
    @JsonProperty("modify_time")
    private long mModifyTime;

    @Column(column = "uri")
    @JsonProperty("uri")
    private String mUri;

    public String getUri() {
        return mUri;
    }

    public long getModifyTime() {
        return mModifyTime;

    }

    /**
     * Copies only the id and state into the request form; modify time and uri are dropped.
     */
    public NoDisturbSimple toNoDisturbSimple(){
        NoDisturbSimple tNoDisturbSimple = new NoDisturbSimple();
        tNoDisturbSimple.no_disturb = mIsNoDisturb;
        tNoDisturbSimple.convid = mConversationId;
        return tNoDisturbSimple;

    }

    @Override
    public boolean equals(Object o) {
        // A detail without an id compares unequal to every object.
        if (o == null || mConversationId==null) {
            return false;
        }
        if (this == o) {
            return true;
        }
        if (! (o instanceof NoDisturbDetail)) {
            return false;
        }
        NoDisturbDetail tNoDisturbDetail = (NoDisturbDetail)o;
        return mConversationId.equals(tNoDisturbDetail.mConversationId);
    }

    @Override
    public int hashCode() {
        if (mConversationId != null) {
            return mConversationId.hashCode();
        }
        // Without an id, identity hashing is used, and equals returns false in that case.
        return super.hashCode();
    }

    @Override
    public String toString() {
        return "[NoDisturbDetail:conversationId=" + mConversationId + ",IsNoDisturb=" + mIsNoDisturb + ",time=" + mModifyTime + ",uri=" + mUri + "]";
    }

}
