package nd.sdp.android.im.core.im.conversation.callback;

import java.util.List;

/**
 * 会话处理
 *
 */
public interface ConversationBatchHandler {
	//一次处理
    void processIds(List<String> conversationIdList);
	//处理准备
    boolean isReady();
}
