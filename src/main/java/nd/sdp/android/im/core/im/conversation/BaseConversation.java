package nd.sdp.android.im.core.im.conversation;

import nd.sdp.android.im.sdk.im.conversation.ConversationItem;

/**
 * 抽象的会话信息
 * 定义了会话的基本操作
 */
public abstract class BaseConversation implements ConversationItem {
    protected String conversationId;
    protected String peerId;

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }


    /**
     * 会话重置
     */
    protected void onReset() {

    }

    /**
     * 是否激活
     *
     * @return 是否激活
     */
    public abstract boolean isActive();

    /**
     * 获取标题
     *
     * @return 标题
     */
    @Override
    public String getName2() {
        return peerId;
    }

    /**
     * 判断两个会话是否相同
     *
     * @param other 另外一个会话
     * @return 是否相同
     */
    protected boolean sameConversation(Object other) {
        // Never the same while either id is null. other is cast without a type check, so passing
        // anything that is not a BaseConversation throws ClassCastException.
        if (conversationId != null && ((BaseConversation) other).conversationId != null) {
            return conversationId.equals(((BaseConversation) other).conversationId);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Without an id, the hash depends only on getName2(), which returns peerId. A null peerId
        // then throws NullPointerException.
        if (conversationId == null) {
            return getName2().hashCode();
        }
        return conversationId.hashCode() + getName2().hashCode();
    }
}
