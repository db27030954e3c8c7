/*
 * Stores one sequence value for a conversation as a conversation extension, serialized under
 * "time". getSequence and setSequence read and write that value without checks, and the extension
 * is valid only while the value is positive. onReset refreshes the conversation list and asks the
 * dispatcher to refresh the UI, but only when the conversation manager still holds this
 * conversation.
 */
package nd.sdp.android.im.core.im.conversation;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.core.im.MessageDispatcher;
import nd.sdp.android.im.core.orm.frame.annotation.Transient;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.conversation.ConversationSequence;

/**
 * 会话置顶标识
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConversationExt_Up extends BaseConversation implements ConversationSequence {

    @JsonProperty("time")
    @Transient
    @NonNull
    private long mUpTime;

    public ConversationExt_Up() {
        peerId = "UP";
    }

    @Override
    public long getSequence() {
        return this.mUpTime;
    }

    @Override
    public void setSequence(long seq) {
        // Zero or negative values are stored as given and make isValid return false; for example,
        // setSequence(0) leaves the extension invalid.
        this.mUpTime = seq;
    }

    @Override
    public boolean isValid() {
        return this.mUpTime > 0;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    public boolean equals(Object o) {
        // Only the conversation and the sequence value take part in equality.
        return o != null && o instanceof ConversationExt_Up
                && this.sameConversation(o) && this.mUpTime == ((ConversationExt_Up) o).mUpTime;
    }

    public int hashCode() {
        return super.hashCode();
    }

    public String toString() {
        return "ConversationExt_Up:id=" + this.conversationId + ",time=" + this.mUpTime;
    }

    @Override
    protected void onReset() {
        Conversation temp = IMSDKInstanceHolder.INSTANCE.getConversationManager()
                .getConversation(conversationId);
        // An unknown conversation id produces neither a list refresh nor a UI refresh.
        if (temp != null) {
            IMSDKInstanceHolder.INSTANCE.getConversationManager().triggerChangeList();
            MessageDispatcher.instance.dispatchRefreshUIMessage();
        }
    }
}
