package nd.sdp.android.im.sdk.im.conversation;

/**
 * 标记一个会话特征
 */
public interface ConversationMarker extends ConversationItem {
}
