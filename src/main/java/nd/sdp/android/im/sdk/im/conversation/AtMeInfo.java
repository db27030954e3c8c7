/*
 * Jackson-bound record of one message that mentions the user, read from msg_id and sender_uid with
 * unknown fields ignored.
 */
package nd.sdp.android.im.sdk.im.conversation;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * At我的消息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class AtMeInfo {

    @JsonProperty("msg_id")
    private long mMessageId;

    @JsonProperty("sender_uid")
    private String mSenderUid;

    public long getMessageId() {
        return mMessageId;
    }

    public void setMessageId(long messageId) {
        mMessageId = messageId;
    }

    public String getSenderUid() {
        return mSenderUid;
    }

    public void setSenderUid(String senderUid) {
        mSenderUid = senderUid;
    }

    @Override
    public boolean equals(Object o){
        // Identity is the message id alone, so two infos with the same id but different senders
        // are equal.
        return o instanceof AtMeInfo && ((AtMeInfo) o).mMessageId == mMessageId;
    }

    @Override
    public int hashCode(){
        // The cast keeps only the low 32 bits, so ids 1 and 4294967297 both hash to 1, which stays
        // valid since they are unequal.
        return (int)mMessageId;
    }

    @Override
    public String toString(){
        return "[AtMeInfo:msgId="+mMessageId+",sender="+mSenderUid+"]";
    }
}
