package nd.sdp.android.im.sdk.im.conversation;

/**
 * 接口：获取时间戳
 */
public interface ConversationTimestamps extends ConversationItem{

    /**
     * 返回读取的时间戳
     */
    long getLastReadTime();


    /**
     * 返回发送的时间戳
     */
    long getLastSendTime();

}
