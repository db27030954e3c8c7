package nd.sdp.android.im.sdk.im.conversation;

/**
 * 会话的增量序列
 */
public interface ConversationSequence extends ConversationItem {

    /**
     * 设置当前增序序列
     *
     * @param sequence 增序序列
     */
    void setSequence(long sequence);

    /**
     * 获取当前增序序列
     *
     * @return 增序序列
     */
    long getSequence();

}
