/*
 * Tracks a message id and a read time for a conversation, as an extension serialized under "msgId"
 * and "read_time". updateMsgId only moves the id forward, while setReadTime stores any time
 * without checks. The extension becomes valid once the id is positive. onReset asks the
 * conversation manager to refresh its list, but only when the conversation still exists.
 */
package nd.sdp.android.im.core.im.conversation;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.core.orm.frame.annotation.Transient;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.conversation.ConversationTimestamps;

/**
 * 群消息已读未读标识
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConversationExt_Receipt extends BaseConversation implements ConversationTimestamps {

    @Transient
    @JsonProperty("msgId")
    @NonNull
    private long mMsgId;

    @Transient
    @JsonProperty("read_time")
    @NonNull
    private long mReadTime;

    public ConversationExt_Receipt() {
        peerId = "RECEIPT";
    }


    @Override
    public boolean isValid() {
        // A fresh extension has an id of 0, so it stays invalid until updateMsgId receives a
        // positive id.
        return this.mMsgId > 0;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    public boolean equals(Object o) {
        return o != null && o instanceof ConversationExt_Receipt
                && this.sameConversation(o) && this.mMsgId == ((ConversationExt_Receipt) o).mMsgId;
    }

    public int hashCode() {
        return super.hashCode();
    }

    public String toString() {
        return "ConversationExt_Receipt:id=" + this.conversationId
                + ",msgId=" + this.mMsgId
                + ",readTime=" + this.mReadTime;
    }

    @Override
    protected void onReset() {
        Conversation temp = IMSDKInstanceHolder.INSTANCE.getConversationManager()
                .getConversation(conversationId);
        if (temp != null) {
            IMSDKInstanceHolder.INSTANCE.getConversationManager().triggerChangeList();
        }
    }

    public boolean updateMsgId(@NonNull long msgId) {
        // Keeps the id from going backwards. With a stored id of 100, an id of 150 is taken and
        // returns true, while 100 or 90 returns false and leaves the stored id unchanged.
        if (msgId > mMsgId) {
            mMsgId = msgId;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public long getLastReadTime() {
        return mMsgId;
    }

    @Override
    public long getLastSendTime() {
        return this.mReadTime;
    }

    public void setReadTime(@NonNull long readTime) {
        this.mReadTime = readTime;
    }
}
