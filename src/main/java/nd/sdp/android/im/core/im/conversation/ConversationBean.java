package nd.sdp.android.im.core.im.conversation;

import android.support.annotation.NonNull;

import nd.sdp.android.im.core.orm.frame.annotation.Column;
import nd.sdp.android.im.core.orm.frame.annotation.Id;
import nd.sdp.android.im.core.orm.frame.annotation.NoAutoIncrement;
import nd.sdp.android.im.core.orm.frame.annotation.NotNull;
import nd.sdp.android.im.core.orm.frame.annotation.Table;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * 表示一个会话的信息
 */
@Table(name = "conversation",
        execAfterTableCreated = "CREATE INDEX index_name ON conversation (local_conversationId)")
public class ConversationBean {
    @Column(column = "contactId")
    @NotNull
    private String contactId;

    /**
     * 具体消息类型
     */
    @Column(column = "entityGroupType")
    private int entityGroupType;

    @Column(column = "conversationId")
    private String conversationId;

    @Column(column = "entityGroupId")
    private String entityGroupId;

    /**
     * 当前未读消息条数
     */
    @Column(column = "unReadCount")
    private int unreadCount = 0;

    /**
     * 更新的时间（同时也是最后一条消息的发送时间）
     */
    @Column(column = "time")
    private long time = 0;

    /**
     * 本地会话id由（entityGroupType_contactId）构成
     */
    @Column(column = "local_conversationId")
    @Id
    @NotNull
    @NoAutoIncrement
    private String localConversationId;

    /**
     * 未读数变化通知
     */
    private PublishSubject<Integer> unreadSubject = PublishSubject.create();

    /**
     * 最后一条消息id
     */
    @Column(column = "lastMsgId")
    private String lastMsgId;

    /**
     * Leaves localConversationId null. equals must not be called on such an instance until that
     * field is set.
     */
    public ConversationBean() {

    }

    /**
     * 构造函数
     *
     * @param conversationId 会话id
     * @param contactId 私聊时，聊天对象的user_id
     * @param entityType 单聊还是群聊 见EntityGroupType单聊==人 群聊==群
     */
    public ConversationBean(String conversationId, @NonNull String contactId,
                            @NonNull EntityGroupType entityType) {
        // Runtime check behind the @NonNull annotations, which do not stop null callers.
        if (contactId == null || entityType == null) {
            throw new
                    IllegalArgumentException("contactId or entityGroupType can't be null");
        }
        this.conversationId = conversationId;
        this.contactId = contactId;
        this.entityGroupType = entityType.getValue();
        // The local id is the numeric type value, then "_", then contactId. For example, type
        // value 1 and contactId "1001" give "1_1001".
        localConversationId = entityGroupType + "_" + contactId;

    }

    /**
     * 获取私聊时的聊天对象(peerId)
     *
     * @return 私聊时的聊天对象
     */
    public String getContactId() {
        return contactId;
    }

    /**
     * 获取聊天类型
     *
     * @return 聊天类型
     */
    public int getEntityGroupType() {
        return entityGroupType;
    }

    /**
     * 获取会话id
     *
     * @return 会话id
     */
    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    /**
     * 设置entityGroupId
     *
     * @param entityGroupId entityGroupId
     */
    public void setEntityGroupId(String entityGroupId) {
        this.entityGroupId = entityGroupId;
    }

    /**
     * 获取未读消息数目
     *
     * @return 未读消息数目
     */
    public int getUnreadCount() {
        return unreadCount;
    }

    /**
     * 手动设置消息未读数
     *
     * @param unreadCount 消息未读数
     */
    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
        // Every change to unreadCount is pushed to observeUnreadCount subscribers. setTime and
        // setLastMsgId emit nothing.
        unreadSubject.onNext(unreadCount);
    }

    /**
     * 增加消息未读数
     *
     * @param num 增加发数目
     */
    public void addUnreadCount(int num) {
        // No lower bound: a negative num lowers the count, and each call emits the new total.
        unreadCount += num;
        unreadSubject.onNext(unreadCount);
    }

    /**
     * 获取发送消息时间
     *
     * @return 发送消息时间（时间戳）
     */
    public long getTime() {
        return time;
    }

    /**
     * 设置最新发送的消息时间
     *
     * @param lastMsgTime 最新消息的时间
     */
    public void setTime(long lastMsgTime) {
        this.time = lastMsgTime;
    }

    /**
     * 设置最新消息id
     *
     * @param lastMsgId 最新消息的ID
     */
    public void setLastMsgId(String lastMsgId) {
        this.lastMsgId = lastMsgId;
    }

    public String getLocalConversationId() {
        return localConversationId;
    }

    /**
     * 获取最新的消息id
     *
     * @return 获取最新的消息id
     */
    public String getLastMsgId() {
        return lastMsgId;
    }

    @Override
    public String toString() {
        //以下信息跟sqlite的表中信息是一一对应的
        StringBuilder builder = new StringBuilder();
        builder.append("[")
                .append("ConversationBean:")
                .append("contactId=").append(contactId).append(",")
                .append("conversationId=").append(conversationId).append(",")
                .append("entityGroupId=").append(entityGroupId).append(",")
                .append("entityGroupType=").append(entityGroupType).append(",")
                .append("lastMsgId=").append(lastMsgId).append(",")
                .append("local_conversationId=").append(localConversationId).append(",")
                .append("time=").append(time).append(",")
                .append("unReadCount=").append(unreadCount)
                .append("]");
        return builder.toString();
    }

    @Override
    public boolean equals(Object o) {
        // Equality uses only localConversationId, matching hashCode below.
        if (o != null
                && o instanceof ConversationBean
                && localConversationId.equals(((ConversationBean) o).getLocalConversationId())) {
           return true;
        } else {
            return false;
        }
    }

    /**
     * 获取每条会话的hashcode 现在只取本地会话id的hashcode
     * @return int
     */
    @Override
    public int hashCode() {
        if (localConversationId == null) {
            return super.hashCode();
        }
        // Equal local ids give equal hashes, as equals requires.
        return localConversationId.hashCode() * 13;
    }

    public  Observable<Integer> observeUnreadCount(){
        // The first value is the count at the time this method is called, not at subscribe time.
        // Later changes come from unreadSubject.
        return Observable.merge(Observable.just(Integer.valueOf(unreadCount)), unreadSubject.asObservable());
    }

}
