/*
 * Conversation feature that exposes the list of messages mentioning the current user.
 */
package nd.sdp.android.im.sdk.im.conversation;

import java.util.ArrayList;

public interface AtMeConversation extends ConversationItem {
    /**
     * 获取@我消息
     */
    ArrayList<AtMeInfo> getAtMeInfos();
}
