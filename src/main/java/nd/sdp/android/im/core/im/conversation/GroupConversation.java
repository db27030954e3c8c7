/*
 * Group and CNF conversation behaviour on top of ConversationImpl. Incoming messages update two
 * extensions: a listener marker that is re-enabled for listened messages, and an @-me list of
 * unread messages that mention the user, trimmed on read, by removeAtMeUpTo or when isPinned
 * clears it. Outgoing messages that @ anyone get qos flag 4, and only such messages sent by this
 * user take part in receipts: onReceiptSummaries stores unread counts and emits them through
 * receiptSubject, while sendReceipts and sendAckForMessage pass message ids to the core operator.
 * Server and database calls are keyed by getDraft, which returns the conversation id.
 */
package nd.sdp.android.im.core.im.conversation;

import android.support.annotation.NonNull;

import com.nd.sdp.core.aidl.ConvMsgInfo;
import com.nd.sdp.core.aidl.ReceiptSummary;
import com.nd.smartcan.core.restful.ResourceException;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.core.entityGroup.EntityGroupRepository;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.orm.message.MessageDbUtils;
import nd.sdp.android.im.core.utils.CollectionUtils;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.conversation.AtMeConversation;
import nd.sdp.android.im.sdk.im.conversation.AtMeInfo;
import nd.sdp.android.im.sdk.im.conversation.ConversationCount;
import nd.sdp.android.im.sdk.im.conversation.ConversationItem;
import nd.sdp.android.im.sdk.im.conversation.ConversationMarker;
import nd.sdp.android.im.sdk.im.conversation.GroupReceiptDetail;
import nd.sdp.android.im.sdk.im.conversation.ReceiptConversation;
import nd.sdp.android.im.sdk.im.conversation.ReceiptDetailInfo;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import nd.sdp.android.im.sdk.im.enumConst.MessageStatus;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import nd.sdp.android.im.sdk.im.message.messageHeader.MessageHeader_At;

import rx.Observable;
import rx.Subscriber;
import rx.subjects.PublishSubject;

/**
 * 群会话
 */
public class GroupConversation extends ConversationImpl implements ReceiptConversation
{
    /**
     * A PublishSubject delivers only receipt lists emitted after a subscriber joins;
     * getConversationCounts exposes it.
     */
    protected PublishSubject<List<ConversationCount>> receiptSubject = PublishSubject.create();

    public GroupConversation(ConversationBean conversationBean)
    {
        super(conversationBean);
        // Both GROUP and CNF type values are accepted; a null bean or any other type fails with
        // IllegalArgumentException.
        if (conversationBean == null ||
                (conversationBean.getEntityGroupType() != EntityGroupType.GROUP.getValue() && conversationBean.getEntityGroupType() != EntityGroupType.CNF.getValue()))
        {
            throw new IllegalArgumentException("ConversationBean is null or EntityGroupType is not EntityGroupType.GROUP");
        }
    }

    @Override
    protected void onNewMessage(SDPMessageImpl message)
    {
        //如果有这条消息需要监听
        if (message.isListen())
        {
            ConversationMarker listener = getExtension(ConversationMarker.class);
            //如果该会话为关闭状态
            if (listener != null && !listener.isValid())
            {
                ((ConversationExt_Listener) listener).enableListener();
                applyExtension(listener);
            }
        }

        //处理@消息
        MessageHeader_At at = message.getHeader(MessageHeader_At.class);
        // Read messages are skipped so the @-me list only holds mentions the user has not seen
        // yet.
        if (at != null && at.isAtMe() && !message.isRead())
        {
            addAtMeMessage(message);
        }


    }

    @Override
    protected boolean trySendLocally(SDPMessageImpl msg)
    {
        // Group messages are never intercepted here, so every send takes the normal path.
        return false;
    }

    private void addAtMeMessage(SDPMessageImpl message)
    {
        // Creates the @-me extension on first use and saves it after every change so the list
        // survives reloads.
        ConversationExt_At ext = (ConversationExt_At) extensions.getOrCreateExt(AtMeConversation.class);
        if (ext != null)
        {
            ext.addAtMessage(message);
            extensions.saveExt(ext);
        }
    }

    private void removeAtMeMessage(SDPMessageImpl message)
    {
        ConversationExt_At ext = (ConversationExt_At) extensions.getOrCreateExt(AtMeConversation.class);
        if (ext != null)
        {
            ext.removeAtMessage(message);
            extensions.saveExt(ext);
        }
    }


    @Override
    public String getDraft()
    {
        // Returns the conversation id, which every database and core-operator call in this class
        // uses as its key.
        return bean.getConversationId();
    }

    @Override
    public void onMessageRead(SDPMessageImpl message)
    {
        MessageHeader_At at = message.getHeader(MessageHeader_At.class);
        // A read mention leaves the @-me list before the read state is saved.
        if (at != null && at.isAtMe())
        {
            removeAtMeMessage(message);
        }
        this.saveMessageRead(message);
    }

    @Override
    public boolean isMessageRead(ISDPMessage message)
    {
        return this.removeMessage(message);
    }

    @Override
    public boolean isMuted()
    {
        return deleteAllMessages();
    }

    @Override
    public ISDPMessage getLastMessage()
    {
        ISDPMessage result;
        // With no cached latest message the newest stored one is loaded by conversation id and
        // cached through setLastMessage, so later calls skip the database.
        if (messages.getLatest() == null)
        {
            result = MessageDbUtils.getLastMessage(getDraft());
            setLastMessage(result);
        }
        else
        {
            result = messages.getLatest();
        }
        return result;
    }

    public void removeAtMeUpTo(long msgId)
    {
        // Looks the extension up by the key AT and returns early if it is missing or invalid,
        // unlike addAtMeMessage, which creates it.
        ConversationExt_At ext = (ConversationExt_At) extensions.getExt("AT");
        boolean isRemoved = false;
        if (ext == null || !ext.isValid())
        {
            return;
        }
        ArrayList<AtMeInfo> infoList = ext.getAtMeInfos();
        // Iterates over a copy because entries are removed from infoList inside the loop, which
        // would otherwise throw ConcurrentModificationException. Example: ids 5, 9 and 12 with
        // msgId 9 drop 5 and 9 and keep 12.
        ArrayList<AtMeInfo> temp = new ArrayList<>(infoList);

        for (AtMeInfo info : temp)
        {
            if (info.getMessageId() <= msgId)
            {
                infoList.remove(info);
                isRemoved = true;
            }
        }
        // The extension is saved once, and only when something was removed.
        if (isRemoved)
        {
            extensions.saveExt(ext);
        }
    }

    @Override
    public List<ISDPMessage> loadMessagesBefore(ISDPMessage startMessage, int count)
    {
        List<ISDPMessage> messageList = loadMessages(startMessage, count);
        return messageList;
    }

    /**
     * @param receipts 消息回执概要对象的列表
     */
    public void onReceiptSummaries(List<ReceiptSummary> receipts)
    {
        if (CollectionUtils.isEmpty(receipts))
        {
            return;
        }
        List<ConversationCount> receiptInfoList = new ArrayList<>();
        for (ReceiptSummary receipt : receipts)
        {
            long msgId = receipt.getConvMsgId();
            SDPMessageImpl message = MessageDbUtils.getMessageByMsgId(getDraft(), msgId);
            // Only messages found locally, sent by this user and carrying qos flag 4, which
            // beforeSend sets for messages that @ someone, are updated.
            if (message == null || !message.isFromSelf() || message.getQosFlag() != 4)
            {
                continue; // 忽略非本人发送的回执消息的回执
            }
            int unReadSum = receipt.getUnreadNum();
            // 存放未读人数
            message.addExtValue("receipt", unReadSum + "", true);

            ConversationCount info = new ConversationCount();
            // The message id is carried in the timestamp field of the emitted count.
            info.timestamp = msgId;
            info.unreadCount = unReadSum;
            receiptInfoList.add(info);
        }

        // Nothing is emitted when every summary was skipped.
        if (!CollectionUtils.isEmpty(receiptInfoList))
        {
            receiptSubject.onNext(receiptInfoList);
        }
    }

    @Override
    public Observable<Void> sendReceipts(List<ISDPMessage> messages)
    {
        Observable observable;
        if (CollectionUtils.isEmpty(messages))
        {
            // An empty or null list yields a single null item without touching the core operator.
            observable = Observable.just(null);
        }
        else
        {
            // The list is copied now because the work runs only on subscription, and with no
            // scheduler set it runs on the subscribing thread.
            final ArrayList<ISDPMessage> receiptList = new ArrayList<>(messages);
            observable = Observable.create(new Observable.OnSubscribe<Void>()
            {

                @Override
                public void call(Subscriber<? super Void> subscriber)
                {

                    ArrayList<Long> msgIdList = new ArrayList<>();
                    for (ISDPMessage message : receiptList)
                    {
                        // 跳过非本人发送的回执消息和未读数为0的消息
                        if (((SDPMessageImpl) message).getQosFlag() != 4 || !message.isFromSelf() || "0".equals(message.getExtraValue("receipt")))
                        {
                            continue;
                        }
                        msgIdList.add(message.getMsgId());
                    }
                    // Exactly one null item is emitted in either branch before completion.
                    int size = msgIdList.size();
                    if (size == 0)
                    {
                        subscriber.onNext(null);
                    }
                    else
                    {
                        long[] idArray = new long[size];
                        for (int i = 0; i < size; i++)
                        {
                            idArray[i] = msgIdList.get(i);
                        }
                        _IMManager.instance.getCoreOperator().deleteMessages(getDraft(), idArray);
                        subscriber.onNext(null);
                    }
                    subscriber.onCompleted();
                }
            });
        }
        return observable;
    }

    @Override
    public boolean isPinned()
    {
        boolean result = false;
        // The @-me work runs only when markAllRead returns true and an @-me extension exists, and
        // only then is the result true.
        if (markAllRead())
        {
            ConversationItem item = getExtension(AtMeConversation.class);
            if (item != null)
            {
                List<AtMeInfo> infos = ((ConversationExt_At) item).getAtMeInfos();
                List<ConvMsgInfo> convMsgInfos = new ArrayList<>();
                // Each @-me entry becomes a message id and sender pair for the core operator's
                // syncConversation; the call is skipped for an empty list, but the extension is
                // deleted either way.
                for (AtMeInfo info : infos)
                {
                    ConvMsgInfo convMsgInfo = new ConvMsgInfo(info.getMessageId(), info.getSenderUid());
                    convMsgInfos.add(convMsgInfo);
                }
                if (!convMsgInfos.isEmpty())
                {
                    _IMManager.instance.getCoreOperator().syncConversation(getDraft(), convMsgInfos);
                }
                extensions.deleteExt(item);
                result = true;
            }
        }
        return result;
    }

    /**
     * 获取会话消息已发送时与实时人数回执
     *
     * @return 会话消息状态列表
     */
    @Override
    public Observable<List<ConversationCount>> getConversationCounts()
    {
        return receiptSubject.asObservable();
    }

    /**
     * 根据消息id拉取已读/未读/在线人数回执
     *
     * @param msgId 消息id
     * @return 所有群人员列表
     */
    @Override
    public Observable<List<ReceiptDetailInfo>> getReceiptDetails(final long msgId)
    {
        List<ReceiptDetailInfo> value = new ArrayList<>();
        // Subscribers always get an empty list first; for msgId 1 or above, the fetched detail
        // list or an error follows through merge.
        Observable result = Observable.just(value);
        if (msgId >= 1)
        {
            Observable<List<ReceiptDetailInfo>> observable = Observable.create(new Observable.OnSubscribe<List<ReceiptDetailInfo>>()
            {
                @Override
                public void call(Subscriber<? super List<ReceiptDetailInfo>> subscriber)
                {
                    try
                    {
                        GroupReceiptDetail object = EntityGroupRepository.getReceiptDetail(getDraft(), msgId);
                        if (object == null)
                        {
                            // A null repository result becomes an error rather than an empty list.
                            subscriber.onError(new Throwable("get receipt detail fail"));
                        }
                        else
                        {
                            subscriber.onNext(object.getDetailInfoList());
                        }
                    }
                    catch (ResourceException e)
                    {
                        e.printStackTrace();
                        subscriber.onError(e);
                    }
                    subscriber.onCompleted();
                }
            });
            result = Observable.merge(result, observable);
        }
        return result;
    }

    @Override
    protected void beforeSend(@NonNull SDPMessageImpl message)
    {
        prepareMessage(message);
        MessageHeader_At at = message.getHeader(MessageHeader_At.class);
        if (at != null)
        {
            // Flag 4 marks messages that @ at least one user; onReceiptSummaries and sendReceipts
            // rely on it to pick receipt candidates.
            if (at.getAtUids() != null && at.getAtUids().length > 0)
            {
                message.setQosFlag(4);
            }
        }
    }

    @Override
    public void notifyNewMessage(SDPMessageImpl vSendData)
    {
        // The base notification runs first; the @ handling below applies only to messages whose
        // status is SEND_SUCCESS.
        super.notifyNewMessage(vSendData);
        if (vSendData.getStatus() == MessageStatus.SEND_SUCCESS)
        {
            MessageHeader_At at = vSendData.getHeader(MessageHeader_At.class);
            if (at != null)
            {
                // A sent message that @ this user is resent and synced to the core as one id and
                // sender pair; any other @ message gets an ack instead.
                if (at.isAtMe())
                {
                    _IMManager.instance.getCoreOperator().resendMessage(vSendData);
                    List<ConvMsgInfo> list = new ArrayList<>();
                    ConvMsgInfo convMsgInfo = new ConvMsgInfo(vSendData.getMsgId(), vSendData.getSender());
                    list.add(convMsgInfo);
                    _IMManager.instance.getCoreOperator().syncConversation(getDraft(), list);
                }
                else
                {
                    sendAckForMessage(vSendData);
                }
            }
        }
    }

    @Override
    public void onMessageArrived(ISDPMessage message)
    {
        super.onMessageReceived(message);
    }

    @Override
    public void markMessageRead(ISDPMessage message)
    {
        // Only own messages that @ at least one uid get an ack; everything else is ignored here.
        if (message != null && message.isFromSelf())
        {
            MessageHeader_At at = message.getHeader(MessageHeader_At.class);
            if (at != null && at.getAtUids() != null && at.getAtUids().length > 0)
            {
                sendAckForMessage(message);
            }
        }
    }

    /**
     * 回执@或者at消息
     *
     * @param message 本地消息
     */
    protected void sendAckForMessage(ISDPMessage message)
    {
        // Wraps the single id in a one-element array for the core operator's deleteMessages, keyed
        // by getDraft.
        long msgId = message.getMsgId();
        long[] idArray = new long[1];
        idArray[0] = msgId;
        _IMManager.instance.getCoreOperator().deleteMessages(getDraft(), idArray);
    }
}
