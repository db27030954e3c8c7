/*
 * Represents one forwarded message: the bean's fields plus a lazily built ISDPMessage and an
 * upload flag, both kept out of JSON. getMessage builds the message from the bean's content,
 * sender, id, time and conversation id the first time it is needed. Equality and hashing come from
 * the bean.
 */
package nd.sdp.android.im.sdk.im.message;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import nd.sdp.android.im.core.entityGroup.ForwardMessageBean;
import nd.sdp.android.im.core.im.util2.MessageBuilder;

/**
 * 转发的单条消息
 */
public class ForwardMessage extends ForwardMessageBean implements Serializable {
    @JsonIgnore
    private ISDPMessage mMessage = null;
    // 标记转发消息是否上传成功，默认true
    @JsonIgnore
    private boolean mIsUploadSuccess = true;

    public ForwardMessage() {}
    @JsonIgnore
    public ForwardMessage(@NonNull ForwardMessageBean bean) {
        this.setContent(bean.getContent());
        this.setTime(bean.getTime());
        this.setMsgId(bean.getMsgId());
        this.setCustomType(bean.getCustomType());
        this.setConversationId(bean.getConversationId());
        this.setSender(bean.getSender());
    }


    @JsonIgnore
    public void setMessage(ISDPMessage message) {
        mMessage = message;
    }

    @JsonIgnore
    public ISDPMessage getMessage() {
        // Only messages without a custom type are built here. With a custom type this returns null
        // unless setMessage supplied a message.
        if (mMessage == null && TextUtils.isEmpty(getCustomType())) {
            mMessage = MessageBuilder.buildMessage(getContent(), getSender(), getMsgId(), getTime(), 0L, getConversationId(), true, 0);
        }
        return mMessage;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (this == o) return true;
        // A plain ForwardMessageBean never equals a ForwardMessage, even when its fields are
        // equal.
        if (o instanceof ForwardMessage) {
            return super.equals(o);
        }
        return false;

    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @JsonIgnore
    public boolean isUploadSuccess() {
        return mIsUploadSuccess;
    }
    @JsonIgnore
    public void setIsUploadSuccess(boolean bIsUploadSuccess) {
        this.mIsUploadSuccess = bIsUploadSuccess;
    }
}
