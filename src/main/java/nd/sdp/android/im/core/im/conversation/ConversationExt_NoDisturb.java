/*
 * Keeps a conversation's do-not-disturb flag, its change time and a uri as a conversation
 * extension, serialized under "no_disturb", "modify_time" and "uri". setNotifyEnabled writes the
 * flag as 1 or 0 and stamps it with the local clock. restore and the two setters load stored
 * values without reading the clock.
 */
package nd.sdp.android.im.core.im.conversation;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import nd.sdp.android.im.core.orm.frame.annotation.Transient;
import nd.sdp.android.im.sdk.im.conversation.ConversationNotifiable;

/**
 * 会话免打扰扩展
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConversationExt_NoDisturb extends BaseConversation implements ConversationNotifiable {

    @JsonProperty("no_disturb")
    @Transient
    private int mNoDisturb;
    @JsonProperty("modify_time")
    @Transient
    private long mModifyTime;
    @JsonProperty("uri")
    @Transient
    private String mUri;

    public ConversationExt_NoDisturb() {
        this.peerId = "NO_DISTURB";
    }

    @Override
    public boolean isValid() {
        // Uses the same test as isNotifyEnabled, so a flag of 1 makes the extension both valid and
        // notify-enabled.
        return this.mNoDisturb == 1;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean isNotifyEnabled() {
        return this.mNoDisturb == 1;
    }

    @Override
    public void setNotifyEnabled(boolean enable) {
        this.mNoDisturb = enable ? 1 : 0;
        // Uses the device clock, unlike restore and setModifyTime, which keep a time supplied by
        // the caller.
        this.mModifyTime = System.currentTimeMillis();
    }

    public void restore(String uri, int disturb, long time) {
        this.mUri = uri;
        this.mNoDisturb = disturb;
        this.mModifyTime = time;
    }

    public void setModifyTime(long modifyTime) {
        this.mModifyTime = modifyTime;
    }

    public void setUri(String uri) {
        this.mUri = uri;
    }

    public boolean equals(Object o) {
        // Only the conversation and the flag take part in equality; the uri and the modify time
        // are ignored.
        return o != null && o instanceof ConversationExt_NoDisturb
                && this.sameConversation(o) && this.mNoDisturb == ((ConversationExt_NoDisturb) o).mNoDisturb;
    }

    public int hashCode() {
        return super.hashCode();
    }

    public String toString() {
        return "ConversationExt_NoDisturb:id=" + this.conversationId + ",value=" + this.mNoDisturb;
    }
}
