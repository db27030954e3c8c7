package nd.sdp.android.im.sdk.im.conversation;

import rx.Observable;

/**
 * A Conversation with a title and settings; observeItems emits its ConversationTimestamps feature.
 */
public interface ConversationSession extends Conversation {

    /**
     * 获取当前会话的主要标题
     *
     * @return 会话的主要标题
     */
    String getTitle();

    /**
     * 会话的设置
     *
     * @return 对于该会话的设置
     */
    ConversationSettings getSettings();

    //////////Observations//////////

    /**
     * 观察会话的建立和他的数据
     * @return Observable
     */
    Observable observeChanges();

    /**
     * 监听会话的 ConversationTimestamps 特征
     * @return Observable with ConversationTimestamps 类
     */
    Observable<ConversationTimestamps> observeItems();

}
