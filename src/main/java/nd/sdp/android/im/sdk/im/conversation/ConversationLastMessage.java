package nd.sdp.android.im.sdk.im.conversation;

/**
 * 接口：获取会话最后一条消息信息
 */
public interface ConversationLastMessage extends ConversationItem {

    /**
     * 返回消息草稿
     */
    String getDraft();

    /**
     * 返回最后消息发送时间
     */
    long getSendTime();

    /**
     * 是否需要提醒某人
     * @param uid 用户Id
     */
    boolean isMentioned(String uid);
}
