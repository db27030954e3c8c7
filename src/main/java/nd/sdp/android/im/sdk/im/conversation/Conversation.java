package nd.sdp.android.im.sdk.im.conversation;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import com.nd.smartcan.frame.exception.DaoException;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import nd.sdp.android.im.sdk.im.observer.MessageObserver;

import rx.Observable;

/**
 * 会话：增加、删除、查看消息等
 */
public interface Conversation extends Comparable<Conversation> {

    /**
     * 删除当前会话中的某条消息
     *
     * @param msg 消息
     * @return true 删除成功
     */
    boolean deleteMessage(ISDPMessage msg);

    /**
     * 从指定消息的位置向之前加载指定数量的消息
     * @param msg  指定消息
     * @param count 加载的数量
     * @return A list contains the loaded messages
     */
    List<ISDPMessage> loadMessagesBefore(ISDPMessage msg, int count);

    /**
     * 上溯加载历史消息（增量）
     *
     * @param cursor 游标
     * @param seq 当前聊天已处理过的消息序列号
     * @param limit 本次上溯的数量
     * @param order 顺序，值为”desc”or “asc”
     * @param msgTypes 消息类型
     * @return A list contains the loaded messages
     */
    List<ISDPMessage> loadMessages(String cursor, long seq, int limit, String order, String msgTypes) throws DaoException;

    /**
     * 从服务器同步会话的消息
     *
     * @param startSequence 起始序列号
     * @param limit 消息条数
     * @return Observable with ConversationSyncResult
     */
    Observable<ConversationSyncResult> syncSince(long startSequence, int limit);

    /**
     * 判断消息是否已经读
     *
     * @param msg 消息
     * @return true 该消息已读
     */
    boolean isMessageRead(ISDPMessage msg);

    /**
     * 会话Id
     */
    String getConversationId();

    /**
     * 返回该会话当前未读的消息数量
     *
     * @return 未读消息数量
     */
    int getUnreadCount();

    /**
     * 返回当前已缓存的消息的数量
     *
     * @return 缓存消息数量
     */
    int getCount();

    /**
     * 获取会话的草稿
     *
     * @return 正在输入的草稿信息
     */
    String getDraft();

    /**
     * 获取会话最后一条消息
     *
     * @return 最后一条消息
     */
    ISDPMessage getLastMessage();

    /**
     * 获取会话的最后消息时间
     *
     * @return 最后消息时间
     */
    long getLastMessageTime();

    /**
     * 会话是否置顶
     *
     * @return true 置顶
     */
    boolean isPinned();

    /**
     * 会话是否被静默
     *
     * @return true 静默
     */
    boolean isMuted();

    /**
     * 获取会话的特征
     *
     * @param clazz 特征类型
     * @param <T> 特征类型
     * @return 会话的特征
     */
    @Nullable
    <T extends ConversationItem> T getExtension(@NonNull Class<T> clazz);
    
    /**
     * 会话里是否包含了某条消息
     *
     * @param message 消息
     * @return true 有该消息
     */
    boolean containsMessage(ISDPMessage message);


    /**
     * The item must not be null. Items are ConversationItem features, the same type used by
     * getExtension and observeExtension. Callers should check the returned boolean instead of
     * assuming the item was removed.
     */
    boolean removeItem(@NonNull ConversationItem item);

    //////////Observations//////////

    /**
     * 观察消息
     *
     * @return An observable containing messages
     */
    Observable<ISDPMessage> observeMessages();


    /**
     * 更新消息（可能是新状态，或是收到回执状态等）
     *
     * @param message 要更新的消息
     */
    void updateMessage(ISDPMessage message);
    /**
     * 观察会话未读消息数量
     *
     * @return An observable
     */
    Observable<Integer> observeUnreadCount();

    /**
     * 观察会话特征
     *
     * @param cls 特征类型
     * @param <T> 特征类
     * @return An observable contains the features type you want to observe
     */
    <T extends ConversationItem> Observable<Pair<T,Boolean>> observeExtension(Class<T> cls);

    /**
     * 添加观察者
     *
     * @param observer The observer
     */
    void addObserver(MessageObserver observer);

    /**
     * 移除观察者
     * @param observer The observer
     */
    void removeObserver(MessageObserver observer);

    /**
     * 会话的同步结果
     */
    class ConversationSyncResult{
        /**
         * 消息列表
         */
        public ArrayList<ISDPMessage> messages;

        /**
         * 这批消息的起始seq
         */
        public long startSeq;

        /**
         * 这批消息的结束seq
         */
        public long endSeq;

        /**
         * 加载的游标
         */
        public String cursor;

        /**
         * 会话id
         */
        public String conversationId;
    }
}
