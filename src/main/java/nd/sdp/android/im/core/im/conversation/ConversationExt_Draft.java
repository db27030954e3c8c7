/*
 * Holds a conversation's unsent draft text and its timestamp as a conversation extension, and is
 * valid only while the draft is non-empty. isMentioned stores a changed draft and stamps it with
 * the server time. restoreDraft loads saved values without reading the clock. onReset writes the
 * draft time into the owning conversation's record when that record has no last-message time. It
 * clears that time instead when the conversation has neither a last message id nor a draft.
 */
package nd.sdp.android.im.core.im.conversation;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.core.im.MessageDispatcher;
import nd.sdp.android.im.core.im.imCore.codec.ServerTimeManager;
import nd.sdp.android.im.core.orm.frame.annotation.Transient;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.conversation.ConversationLastMessage;

/**
 * 会话最后消息扩展，表示存在草稿
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class ConversationExt_Draft extends BaseConversation implements ConversationLastMessage {
    /**
     * Serialized under "draft"; a null and an empty draft both count as no draft.
     */
    @JsonProperty("draft")
    @Transient
    private String mDraft;
    @JsonProperty("time")
    @Transient
    private long mDraftTime;

    public ConversationExt_Draft() {
        peerId = "DRAFT";
    }

    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(mDraft);
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public String getDraft() {
        return mDraft;
    }

    @Override
    public long getSendTime() {
        return mDraftTime;
    }

    @Override
    public boolean isMentioned(String draft) {
        boolean changed = false;
        // Setting the same text again, or going from null to empty, changes nothing and returns
        // false. Any real change updates both the text and the time and returns true.
        if ((mDraft == null || !mDraft.equals(draft))
                && (!TextUtils.isEmpty(mDraft) || !TextUtils.isEmpty(draft))) {
            mDraft = draft;
            // The server time is shifted into the high 32 bits; for example, a server time of 5
            // becomes 21474836480.
            mDraftTime = ServerTimeManager.getInstance().getServerTime() << 32;
            changed = true;
        }
        return changed;
    }

    public void restoreDraft(String draft, long draftSendTime) {
        mDraft = draft;
        mDraftTime = draftSendTime;
    }

    @Override
    public boolean equals(Object o) {
        // A null draft never equals anything, not even another extension whose draft is also null.
        return (o != null && o instanceof ConversationExt_Draft) && sameConversation(o)
                && mDraft != null && mDraft.equals(((ConversationExt_Draft) o).mDraft);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public String toString() {
        return "ConversationExt_Draft:id=" + conversationId + ",time=" + mDraftTime + ",draft=" + mDraft;
    }

    @Override
    protected void onReset() {
        // Nothing happens unless the conversation manager returns a conversation for this id.
        Conversation temp = IMSDKInstanceHolder.INSTANCE.getConversationManager()
                .getConversation(conversationId);
        if (temp != null) {
            IMSDKInstanceHolder.INSTANCE.getConversationManager().triggerChangeList();
            MessageDispatcher.instance.dispatchRefreshUIMessage();
            // When the conversation's last-message time is zero, the draft time is written into
            // its bean and saved, which gives the conversation a time to be ordered by.
            if (temp.getLastMessageTime() == 0L) {
                ((ConversationImpl) temp).getBean().setTime(mDraftTime);
                ConversationDbOperator.updateConversation((ConversationImpl) temp);
            } else {
                if (TextUtils.isEmpty(((ConversationImpl) temp).getBean().getLastMsgId())
                        && TextUtils.isEmpty(mDraft)) {
                    ((ConversationImpl) temp).getBean().setTime(0L);
                    ConversationDbOperator.updateConversation((ConversationImpl) temp);
                }
            }
        }
    }
}
