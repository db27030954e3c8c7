package nd.sdp.android.im.sdk.im.conversation;

/**
 * 会话是否可启动通知
 */
public interface ConversationNotifiable extends ConversationItem {

    /**
     * 当前会话是否启动通知
     *
     * @return true 则启动
     */
    boolean isNotifyEnabled();

    /**
     * 设置会话是否启动通知
     * @param enabled 是否需要启动通知
     */
    void setNotifyEnabled(boolean enabled);

}
