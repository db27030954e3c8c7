package nd.sdp.android.im.sdk.im.conversation;

/**
 * 根据时间戳查询会话的数量信息
 */
public class ConversationCount {

    /**
     * 时间戳
     */
    public long timestamp;

    /**
     * 会话的未读消息数
     */
    public int unreadCount;
}
