package nd.sdp.android.im.sdk.im.conversation;

import java.util.List;

import nd.sdp.android.im.sdk.im.message.ISDPMessage;

import rx.Observable;

/**
 * A Conversation that also sends read receipts, counts messages by timestamp, returns per-user
 * read details, and marks messages read.
 */
public interface ReceiptConversation extends Conversation {

    /**
     * 发送回执
     *
     * @param list 要回执的消息
     */
    Observable<Void> sendReceipts(List<ISDPMessage> list);

    /**
     * 统计当前会话的消息数量信息
     *
     * @return Observable with ConversationCount 列表
     */
    Observable<List<ConversationCount>> getConversationCounts();

    /**
     * 获取已读的明细
     *
     * @param chatId Id
     * @return ReceiptDetailInfo 列表
     */
    Observable<List<ReceiptDetailInfo>> getReceiptDetails(long chatId);

    /**
     * 标记消息为已读
     *
     * @param message 要标记读的消息
     */
    void markMessageRead(ISDPMessage message);
}
