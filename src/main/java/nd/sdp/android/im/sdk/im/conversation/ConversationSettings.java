package nd.sdp.android.im.sdk.im.conversation;

import rx.Observable;

/**
 * 会话设置
 */
public interface ConversationSettings {

    /**
     * 获取会话的设置级别
     *
     * @param type 类型
     * @return 级别
     */
    int getLevel(String type);

    /**
     * 设置特定的标记
     *
     * @param type 标记
     */
    void setFlag(String type);

    /**
     * 查看会话是否被标记
     *
     * @param type 标记
     *
     * @return true 已标记
     */
    boolean isFlagged(String type);


    /**
     * 查看会话的标记
     *
     * @param type 标记
     *
     * @return true 有该标记
     */
    boolean hasFlag(String type);

    /**
     * 观察特定会话标记的变更
     *
     * @param flag 标记
     * @return An observable which emits changes to the given flag
     */
    Observable<Integer> observeCount(String flag);

}
