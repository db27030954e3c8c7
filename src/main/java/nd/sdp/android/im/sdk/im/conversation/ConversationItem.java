package nd.sdp.android.im.sdk.im.conversation;

/**
 * 会话的特征
 */
public interface ConversationItem {

    /**
     * 特征是否有效
     *
     * @return true 有效
     */
    boolean isValid();

    /**
     * 获得当前特征中的次要标题
     *
     * @return 次要标题
     */
    String getName2();
}
