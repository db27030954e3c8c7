/*
 * Keeps, as a conversation extension, the list of @ entries for one conversation, each holding a
 * message id and a sender uid. addAtMessage records a message unless an equal entry is already
 * present, and removeAtMessage drops the first entry whose message id matches. The extension is
 * valid only while the list is non-empty. The list is serialized under the "data" key, and it is
 * the state that equals compares and toString prints.
 */
package nd.sdp.android.im.core.im.conversation;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;

import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.orm.frame.annotation.Transient;
import nd.sdp.android.im.sdk.im.conversation.AtMeConversation;
import nd.sdp.android.im.sdk.im.conversation.AtMeInfo;

/**
 * 会话中@信息集合扩展
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class ConversationExt_At extends BaseConversation implements AtMeConversation {

    /**
     * Final and initialized here, so the field itself never becomes null, and getAtMeInfos hands
     * out this same live list, which reflects later adds and removes.
     */
    @JsonProperty("data")
    @JsonDeserialize(contentAs = AtMeInfo.class)
    @Transient
    @NonNull
    private final ArrayList<AtMeInfo> mAtMsgList = new ArrayList<>();

    public ConversationExt_At() {
        peerId = "AT";
    }

    public void addAtMessage(SDPMessageImpl msg) {
        // A message without a sender is ignored, because each entry needs both the message id and
        // the sender uid.
        if (msg != null && msg.getSender() != null) {
            AtMeInfo info = new AtMeInfo();
            info.setMessageId(msg.getMsgId());
            info.setSenderUid(msg.getSender());
            // Duplicates are detected through AtMeInfo.equals, so adding the same message twice
            // keeps a single entry.
            if (!mAtMsgList.contains(info)) {
                mAtMsgList.add(info);
            }
        }
    }

    public boolean removeAtMessage(SDPMessageImpl msg) {
        boolean removed = false;
        if (msg != null) {
            for (AtMeInfo info : mAtMsgList) {
                if (info.getMessageId() == msg.getMsgId()) {
                    // The loop breaks right after the removal, so the changed list is not iterated
                    // again and only the first match is removed.
                    mAtMsgList.remove(info);
                    removed = true;
                    break;
                }
            }
        }
        return removed;
    }

    @NonNull
    @Override
    public ArrayList<AtMeInfo> getAtMeInfos() {
        return mAtMsgList;
    }

    @Override
    public boolean isValid() {
        return !mAtMsgList.isEmpty();
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof ConversationExt_At) {
            if (sameConversation(o)) {
                if (mAtMsgList == null && ((ConversationExt_At) o).mAtMsgList == null) {
                    return true;
                } else if (mAtMsgList != null && ((ConversationExt_At) o).mAtMsgList != null) {
                    int size = mAtMsgList.size();
                    if (size == ((ConversationExt_At) o).mAtMsgList.size()) {
                        // Lists of equal size match when every entry of this list is also found in
                        // the other. For example, [a,b] and [b,a] are equal, because order is
                        // ignored.
                        if (size == 0) {
                            return true;
                        } else {
                            ArrayList<AtMeInfo> temp = new ArrayList<>(mAtMsgList);
                            temp.retainAll(((ConversationExt_At) o).mAtMsgList);
                            return temp.size() == size;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The hash comes from the base class alone, so it ignores the list that equals compares.
        return super.hashCode();
    }

    @Override
    public String toString() {
        String data = "";
        for (AtMeInfo info : mAtMsgList) {
            data += info.toString();
        }
        return "ConversationExt_At:id=" + conversationId + ",data=" + data;
    }
}
