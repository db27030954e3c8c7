/*
 * Stores a single listener flag for a conversation as a conversation extension, serialized under
 * "listener". The extension is valid only when the flag is 1. enableListener is the only method
 * here that sets the flag, and no method here clears it.
 */
package nd.sdp.android.im.core.im.conversation;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import nd.sdp.android.im.core.orm.frame.annotation.Transient;
import nd.sdp.android.im.sdk.im.conversation.ConversationMarker;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ConversationExt_Listener extends BaseConversation implements ConversationMarker {
    @JsonProperty("listener")
    @Transient
    private int mListener;

    public ConversationExt_Listener() {
        this.peerId = "LISTENER";
    }

    @Override
    public boolean isValid() {
        // Any value other than 1, including the default 0 or any other deserialized number, counts
        // as not valid.
        return this.mListener == 1;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    public boolean equals(Object o) {
        // Equality requires the same conversation and the same flag value.
        return o != null && o instanceof ConversationExt_Listener
                && this.sameConversation(o) && this.mListener == ((ConversationExt_Listener) o).mListener;
    }

    public int hashCode() {
        return super.hashCode();
    }

    public String toString() {
        return this.getClass().getName()
                + ":id=" + this.conversationId
                + ",value=" + this.mListener;
    }

    public void enableListener() {
        this.mListener = 1;
    }
}
