/*
 * A conversation is built by create from its stored bean, which picks the subclass by entity group
 * type; the constructor also opens the extension manager and recounts an unread count left at -1.
 * Outgoing messages run sendMessage → beforeSend/prepareMessage → trySendLocally or the sender for
 * their type, and come back through notifyNewMessage; incoming ones run a subclass's
 * onMessageArrived → onMessageReceived. Both paths move the shared latest message through
 * setLastMessage, update the bean, the conversation row and the list, and notify the observers and
 * the messageSubject stream. compareTo orders conversations for the list by pin sequence, then by
 * last message time.
 */
package nd.sdp.android.im.core.im.conversation;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.nd.sdp.core.aidl.IMessage;
import com.nd.smartcan.core.restful.ClientResourceUtils;
import com.nd.smartcan.frame.exception.DaoException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.core.crossprocess.command.HistoryMessageRequest;
import nd.sdp.android.im.core.im.MessageDispatcher;
import nd.sdp.android.im.core.im.dao.ConferenceRepository;
import nd.sdp.android.im.core.im.bean.HistoryMsg;
import nd.sdp.android.im.core.im.bean.SearchHistoryMsgResult;
import nd.sdp.android.im.core.im.dbAction.DbActionExecutor;
import nd.sdp.android.im.core.im.dbAction.actions.ConversationUpdateAction;
import nd.sdp.android.im.core.im.imCore.codec.ServerTimeManager;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.im.messageSender.MessageSenderFactory;
import nd.sdp.android.im.core.im.publishSubject.GetHistoryMessagePublishSubject;
import nd.sdp.android.im.core.im.util2.MessageBuilder;
import nd.sdp.android.im.core.orm.message.MessageDbUtils;
import nd.sdp.android.im.core.utils.StringUtils2;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.conversation.ConversationItem;
import nd.sdp.android.im.sdk.im.conversation.ConversationSequence;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import nd.sdp.android.im.sdk.im.enumConst.RecallFlag;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import nd.sdp.android.im.sdk.im.observer.MessageObserver;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

/**
 * The base of P2PConversation and GroupConversation: the conversation's bean (table conversation), its
 * extensions (table conversationExt), its latest message, and the path of its messages in and out.
 * The Conversation methods keep the names they have in the SDK: getDraft() is the conversation id,
 * getConversationId() the peer, getUnreadCount() the entity group type, getCount() the unread count,
 * deleteMessage sends, isMessageRead deletes, containsMessage recalls, removeItem saves an extension.
 */
public abstract class ConversationImpl implements Conversation {

    /** The latest message of the conversation, as far as it is known here. */
    protected static class Messages {
        /**
         * volatile so a latest message written on one thread is seen by readers on any other
         * without locking.
         */
        private volatile ISDPMessage latest;

        public ISDPMessage getLatest() {
            return latest;
        }
    }

    /** Time of the last message made here, so that messages sent in the same second keep their order. */
    private static long lastSendTime;

    /**
     * Only the constructor tolerates null here; the other methods dereference it directly.
     */
    protected ConversationBean bean;
    /**
     * Built only when bean is non-null, keyed by the conversation id or, when that is empty, by
     * the local conversation id.
     */
    protected ConversationExtManager2 extensions;
    protected final Messages messages = new Messages();
    /**
     * Copy-on-write so an observer may add or remove itself while a notification loop is
     * iterating; each change copies the list.
     */
    private final List<MessageObserver> observers = new CopyOnWriteArrayList<>();
    /**
     * Fed by notifyNewMessage and onMessageReceived for every message, shown or not; a
     * PublishSubject gives subscribers only what comes after they subscribe.
     */
    private final PublishSubject<ISDPMessage> messageSubject = PublishSubject.create();

    protected ConversationImpl(ConversationBean conversationBean) {
        bean = conversationBean;
        if (bean != null) {
            String id = getDraft();
            // The fallback keeps the extension manager from ever being keyed by an empty id.
            extensions = new ConversationExtManager2(TextUtils.isEmpty(id) ? bean.getLocalConversationId() : id);
            // -1: a row of an upgraded database (UnReadCountColumnUpgrader), whose unread messages are counted here
            if (bean.getUnreadCount() < 0) {
                // Recounted once from the messages table; afterwards the bean carries the count
                // and the methods below recount or reset it.
                bean.setUnreadCount(MessageDbUtils.getUnreadCount(id));
            }
        }
    }

    /**
     * A group or conference bean gives a GroupConversation, any other a P2PConversation.
     */
    public static ConversationImpl create(ConversationBean bean) {
        // A null bean gives null rather than a conversation with no state.
        if (bean == null) {
            return null;
        }
        int type = bean.getEntityGroupType();
        // Conferences share the group implementation; every other type, unknown values included,
        // becomes P2P.
        if (type == EntityGroupType.GROUP.getValue() || type == EntityGroupType.CNF.getValue()) {
            return new GroupConversation(bean);
        }
        return new P2PConversation(bean);
    }

    public ConversationBean getBean() {
        return bean;
    }

    // ---------------------------------------------------------------- hooks of the subclasses

    protected abstract void onNewMessage(SDPMessageImpl message);

    /**
     * True when the subclass has taken care of the message itself, in which case sendMessage skips
     * the sender factory.
     */
    protected abstract boolean trySendLocally(SDPMessageImpl message);

    public abstract void onMessageRead(SDPMessageImpl message);

    /** The receive hook (AbstractMessageReceiver); the subclasses hand it to onMessageReceived. */
    public abstract void onMessageArrived(ISDPMessage message);

    /**
     * Subclasses may override this; an override that never calls super leaves the message without
     * conversation, sender and time.
     */
    protected void beforeSend(@NonNull SDPMessageImpl message) {
        prepareMessage(message);
    }

    /**
     * Stamps an outgoing message with this conversation, the signed-in sender, the entity group type and
     * a server time (seconds in the upper 32 bits), later than any message made before here.
     */
    protected void prepareMessage(@NonNull SDPMessageImpl message) {
        message.setConversationId(getDraft());
        message.setSender(SdkContext.getUidString());
        message.setEntityGroupType(EntityGroupType.getType(bean.getEntityGroupType()));
        // The user's own outgoing message counts as read, so it never adds to the unread count.
        message.setRead(true);
        // Locked on the class because lastSendTime is static and shared by every conversation, so
        // no two messages get the same time.
        synchronized (ConversationImpl.class) {
            // Seconds shifted into the upper 32 bits; e.g. two sends within server second 1000
            // give 1000<<32 = 4294967296000 and then 4294967296001, since the second must exceed
            // lastSendTime. Even if the server time goes backwards, times keep rising.
            long time = Math.max(ServerTimeManager.getInstance().getServerTime() << 32, lastSendTime + 1);
            lastSendTime = time;
            message.setTime(time);
        }
    }

    // ---------------------------------------------------------------- extensions

    public void loadExtensions() {
        // A null result loads nothing; each row is filtered by applyExtension below.
        List<ConversationExt> exts = ConversationExtDbOperator.queryExtByConversation(getDraft());
        if (exts != null) {
            for (ConversationExt ext : exts) {
                applyExtension(ext);
            }
        }
    }

    /**
     * Takes a stored extension row into the cache when it belongs to this conversation; its value is the
     * JSON of the extension class registered for its key.
     */
    public void applyExtension(ConversationExt ext) {
        // Rows of another conversation are ignored, so the cache never holds a foreign extension.
        if (ext == null || !TextUtils.equals(ext.getConversationId(), getDraft())) {
            return;
        }
        // Null means no class is registered for this key; such rows, and rows with an empty value,
        // are skipped.
        Class<?> cls = ConversationExtFactory.INSTANCE.createConversationExtByKey(ext.getKey());
        if (cls == null || TextUtils.isEmpty(ext.getValue())) {
            return;
        }
        try {
            // A value that fails to parse or is no BaseConversation is caught below, printed and
            // skipped, so one bad row does not stop the others from loading.
            BaseConversation item = (BaseConversation) ClientResourceUtils.stringToObj(ext.getValue(), cls);
            if (item != null) {
                // The id comes from this conversation, not from the stored JSON.
                item.setConversationId(getDraft());
                extensions.cacheExt(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Saves an extension (a valid one is stored, an invalid one deleted). */
    public boolean applyExtension(ConversationItem item) {
        return extensions.saveExt(item);
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ConversationItem> T getExtension(@NonNull Class<T> clazz) {
        return (T) extensions.getOrCreateExt(clazz);
    }

    @Override
    public boolean removeItem(@NonNull ConversationItem item) {
        // Delegates to applyExtension(ConversationItem), so removing an item and saving it are the
        // same call; saveExt's validity check decides whether the row is stored or deleted.
        return applyExtension(item);
    }

    @Override
    public <T extends ConversationItem> Observable<Pair<T, Boolean>> observeExtension(Class<T> cls) {
        return extensions.observeExt(cls);
    }

    // ---------------------------------------------------------------- state

    @Override
    public String getConversationId() {
        return bean.getContactId();
    }

    @Override
    public int getUnreadCount() {
        return bean.getEntityGroupType();
    }

    @Override
    public int getCount() {
        return bean.getUnreadCount();
    }

    @Override
    public long getLastMessageTime() {
        // The bean's time, which setLastMessage advances and removeFromList clears to 0; compareTo
        // sorts on it.
        return bean.getTime();
    }

    @Override
    public Observable<Integer> observeUnreadCount() {
        return bean.observeUnreadCount();
    }

    @Override
    public Observable<ISDPMessage> observeMessages() {
        // asObservable hides the subject, so callers can read the stream but cannot push messages
        // into it.
        return messageSubject.asObservable();
    }

    /**
     * Takes the message as the latest one when it is not older than the one known; the bean follows it.
     * Both recall paths (RecallReceivedProcessor, RecallProcessor) hand the recalled message here, a recall
     * that timed out or failed too: the observers get it through onMessageFailed, which the chat reads as a
     * recall result (MessageRecallProcessor.finishRecall).
     */
    public void setLastMessage(ISDPMessage message) {
        if (message == null) {
            return;
        }
        // A recalled message reaches the observers before the time check below, so they get the
        // recall result even when the message is older than the latest.
        if (message.getRecallFlag() != RecallFlag.RECALL_NONE.getValue()) {
            for (MessageObserver observer : observers) {
                observer.onMessageFailed(message);
            }
        }
        ISDPMessage latest = messages.latest;
        // An equal message replaces the current latest whatever its time, so an updated copy takes
        // its place; otherwise a time that is not older wins: with the latest at t=5, a message at
        // t=5 replaces it and one at t=4 does not.
        if (latest == null || latest.equals(message) || message.getTime() >= latest.getTime()) {
            messages.latest = message;
            // Only the in-memory bean changes here; callers save the row themselves
            // (notifyNewMessage directly, onMessageReceived through ConversationUpdateAction).
            bean.setTime(message.getTime());
            bean.setLastMsgId(message.getLocalMsgID());
        }
    }

    public void refreshUnreadCount() {
        // Recounts from the table instead of adjusting the stored number, then saves the row and
        // has the list refresh.
        bean.setUnreadCount(MessageDbUtils.getUnreadCount(getDraft()));
        ConversationDbOperator.updateConversation(this);
        IMSDKInstanceHolder.INSTANCE.getConversationManager().triggerChangeList();
    }

    /** Marks every message read; true when the messages table took it. */
    public boolean markAllRead() {
        boolean result = MessageDbUtils.markConversationRead(getDraft());
        // The bean is zeroed and saved only when the table update succeeded, so a failure leaves
        // both the count and the row as they were.
        if (result) {
            bean.setUnreadCount(0);
            ConversationDbOperator.updateConversation(this);
            IMSDKInstanceHolder.INSTANCE.getConversationManager().triggerChangeList();
        }
        return result;
    }

    /**
     * Takes the conversation out of the list: its row and its message-bound extensions are deleted, its
     * time and latest message cleared (the list shows only conversations with a time).
     */
    public void removeFromList() {
        extensions.deleteMarkedExts();
        // Rows are deleted under both ids, matching the constructor's fallback to the local id
        // when the conversation id is empty.
        ConversationDbOperator.deleteConversation(getDraft());
        ConversationDbOperator.deleteConversation(bean.getLocalConversationId());
        messages.latest = null;
        // Time 0 keeps the conversation out of the list; the object itself stays usable and can
        // come back once setLastMessage gives it a time again and the row is saved.
        bean.setTime(0);
        bean.setLastMsgId(null);
        bean.setUnreadCount(0);
        IMSDKInstanceHolder.INSTANCE.getConversationManager().triggerChangeList();
    }

    /** Deletes every message of the conversation; the observers get a change with no message. */
    public boolean deleteAllMessages() {
        boolean result = MessageDbUtils.deleteConversationMessages(getDraft());
        if (result) {
            extensions.deleteMarkedExts();
            messages.latest = null;
            // Unlike removeFromList the time is kept, so the conversation stays in the list with
            // no latest message.
            bean.setLastMsgId(null);
            bean.setUnreadCount(0);
            ConversationDbOperator.updateConversation(this);
            for (MessageObserver observer : observers) {
                observer.onMessageChanged(null, getDraft());
            }
            IMSDKInstanceHolder.INSTANCE.getConversationManager().triggerChangeList();
        }
        return result;
    }

    // ---------------------------------------------------------------- messages

    public List<ISDPMessage> loadMessages(ISDPMessage anchor, int count) {
        // Reads the local table only; the anchor must be an SDPMessageImpl or null, since any
        // other ISDPMessage fails the cast with a ClassCastException.
        return MessageDbUtils.listMessagesBefore(getDraft(), (SDPMessageImpl) anchor, count);
    }

    /** The server's history search: key word, offset, count, start and end time. */
    @Override
    public List<ISDPMessage> loadMessages(String keyWord, long offset, int limit, String startTime, String endTime)
            throws DaoException {
        SearchHistoryMsgResult result = ConferenceRepository.searchHistoryMessages(getDraft(), keyWord,
                startTime, endTime, offset, limit);
        // Null from the repository passes through as null, while a result with no messages gives
        // an empty list; callers can tell the two apart.
        if (result == null) {
            return null;
        }
        List<ISDPMessage> list = new ArrayList<>();
        if (result.getHistoryMsgs() != null) {
            for (HistoryMsg item : result.getHistoryMsgs()) {
                // A conversation message id that does not parse becomes 0 rather than throwing;
                // entries MessageBuilder cannot build come back null and are dropped below.
                SDPMessageImpl message = MessageBuilder.buildMessage(item.getContent(), item.getSender(),
                        StringUtils2.parseLongOrZero(item.getConvMsgId()), 0L, 0L, getDraft(), true,
                        bean.getEntityGroupType());
                if (message != null) {
                    list.add(message);
                }
            }
        }
        return list;
    }

    /** Asks the transport for the page of messages from a message id down (0: the latest); the answer comes as a history result. */
    @Override
    public Observable<ConversationSyncResult> syncSince(final long startSequence, final int limit) {
        // The request goes out on subscribe, not when syncSince is called; every subscription
        // sends its own request.
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                new HistoryMessageRequest(SdkContext.getAppContext(), getDraft(), startSequence, limit).send();
                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        }).flatMap(new Func1<Void, Observable<ConversationSyncResult>>() {
            @Override
            public Observable<ConversationSyncResult> call(Void aVoid) {
                // Every conversation's history results arrive on this one shared stream, hence the
                // filter below.
                return GetHistoryMessagePublishSubject.INSTANCE.getQueryObservable();
            }
        }).takeFirst(new Func1<ConversationSyncResult, Boolean>() {
            @Override
            public Boolean call(ConversationSyncResult result) {
                // takeFirst completes after the first result for this conversation and skips the
                // others; until a matching result arrives the Observable emits nothing.
                return TextUtils.equals(result.conversationId, getDraft());
            }
        });
    }

    /** Sends (the SDK's name for sending). */
    @Override
    public boolean deleteMessage(ISDPMessage message) {
        // Only SDPMessageImpl can be stamped and sent; anything else returns false without
        // sending.
        if (!(message instanceof SDPMessageImpl)) {
            return false;
        }
        sendMessage(message);
        // True means handed on, not delivered; the outcome arrives later through notifyNewMessage.
        return true;
    }

    /**
     * Stamps the message, lets the subclass keep it (P2P without a conversation id yet), else hands it to
     * the sender of its type.
     */
    public void sendMessage(ISDPMessage message) {
        // Unlike deleteMessage, this cast has no type check, so any other ISDPMessage throws
        // ClassCastException here.
        SDPMessageImpl msg = (SDPMessageImpl) message;
        // Stamping comes first, so a message the subclass keeps already carries its conversation,
        // sender and time.
        beforeSend(msg);
        if (!trySendLocally(msg)) {
            MessageSenderFactory.INSTANCE.getMessageSender(msg.getSenderType()).send(msg, this);
        }
    }

    /** Recalls one of the user's messages (the SDK's name for recalling). */
    @Override
    public boolean containsMessage(ISDPMessage message) {
        // Only an IMessage can go to the core operator; true means it was handed over, while the
        // recall's outcome comes back through setLastMessage.
        if (!(message instanceof IMessage)) {
            return false;
        }
        _IMManager.instance.getCoreOperator().saveMessage((IMessage) message);
        return true;
    }

    /** Deletes one message: its row, the latest message and unread count if it was either. */
    public boolean removeMessage(ISDPMessage message) {
        if (!(message instanceof SDPMessageImpl)) {
            return false;
        }
        SDPMessageImpl msg = (SDPMessageImpl) message;
        // The latest message and counters below are updated whatever this returns; the returned
        // flag reports the delete alone.
        boolean result = MessageDbUtils.deleteMessage(msg);
        if (message.equals(messages.latest)) {
            // Cleared first so setLastMessage takes the next stored message without comparing its
            // time to the deleted one.
            messages.latest = null;
            ISDPMessage last = MessageDbUtils.getLastMessage(getDraft());
            setLastMessage(last);
            // Set again because setLastMessage returns early on null and would leave the old id;
            // e.g. deleting the only message sets lastMsgId to null here.
            bean.setLastMsgId(last == null ? null : last.getLocalMsgID());
        }
        // A read message cannot change the unread count, so only an unread one triggers the
        // recount.
        if (!msg.isRead()) {
            bean.setUnreadCount(MessageDbUtils.getUnreadCount(getDraft()));
        }
        ConversationDbOperator.updateConversation(this);
        // The global dispatcher hears of the delete first, then this conversation's observers,
        // then the list.
        MessageDispatcher.instance.onMessageDeleted(msg, getDraft());
        for (MessageObserver observer : observers) {
            observer.onMessageChanged(msg, getDraft());
        }
        IMSDKInstanceHolder.INSTANCE.getConversationManager().triggerChangeList();
        return result;
    }

    /** The peer burned a message of ours (BURN notice): our copy goes too. */
    public void deleteLocalMessage(ISDPMessage message) {
        // Same path as removeMessage, so observers and the list are told just as for a delete by
        // the user.
        removeMessage(message);
    }

    @Override
    public void updateMessage(ISDPMessage message) {
        // Messages of any other type are ignored without a word.
        if (message instanceof SDPMessageImpl) {
            MessageDbUtils.updateMessage((SDPMessageImpl) message);
            // An equal message replaces the cached latest so later reads see its new fields; the
            // bean's time and lastMsgId stay as they were.
            if (message.equals(messages.latest)) {
                messages.latest = message;
            }
            for (MessageObserver observer : observers) {
                // Updates reach observers through onMessageReceived, the same callback
                // notifyNewMessage uses for sent messages.
                observer.onMessageReceived(message);
            }
        }
    }

    /**
     * A message sent from here, or a change of its status (MessageDispatcher.onMessageSend). The chat's
     * observer reads onMessageReceived as "sent".
     */
    public void notifyNewMessage(SDPMessageImpl message) {
        // Messages not shown in the conversation still reach the subject and observers below, but
        // move neither the latest message nor the list.
        if (message.isNeedShowInConversation()) {
            setLastMessage(message);
            ConversationDbOperator.updateConversation(this);
            IMSDKInstanceHolder.INSTANCE.getConversationManager().triggerChangeList();
        }
        messageSubject.onNext(message);
        for (MessageObserver observer : observers) {
            observer.onMessageReceived(message);
        }
    }

    /**
     * A received message, inside its receive transaction: control messages go to their processor; any
     * other shown message becomes the latest, the unread count is recounted and the conversation row saved
     * in the same transaction. The chat's observer reads onMessageSent as "received".
     */
    public void onMessageReceived(ISDPMessage message) {
        SDPMessageImpl msg = (SDPMessageImpl) message;
        // A message the control processor handles (returns true) is neither shown nor counted, yet
        // still goes to the subject and observers below.
        if (!ControlMessageProcessor.INSTACNE.processMessage(msg, this) && msg.isNeedShowInConversation()) {
            setLastMessage(msg);
            onNewMessage(msg);
            // Queued, not run: the bean changes above reach the table only when that message's
            // transaction executes.
            DbActionExecutor.INSTANCE.addAction(msg.getLocalMsgID(), new ConversationUpdateAction(this, true));
        }
        messageSubject.onNext(msg);
        for (MessageObserver observer : observers) {
            observer.onMessageSent(msg);
        }
    }

    /** One message read (onMessageRead of the subclasses): stored read, the unread count recounted. */
    public void saveMessageRead(SDPMessageImpl message) {
        // An already-read message causes no write and no recount, so a second call changes
        // nothing.
        if (!message.isRead()) {
            message.setRead(true);
            MessageDbUtils.updateMessage(message);
            refreshUnreadCount();
        }
    }

    @Override
    public void addObserver(MessageObserver observer) {
        // Null and duplicates are ignored, so each observer hears each event once.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    @Override
    public void removeObserver(MessageObserver observer) {
        // Removing an observer that is not registered changes nothing.
        observers.remove(observer);
    }

    // ---------------------------------------------------------------- order

    /** Pinned conversations first (latest pin first), then the latest message first. */
    @Override
    public int compareTo(@NonNull Conversation another) {
        // Arguments are swapped so higher sequences come first; e.g. this at 7 and another at 3
        // gives compare(3, 7) = -1, placing this first.
        int result = compare(sequence(another), sequence(this));
        // Equal sequences fall back to time, also in descending order: times 200 and 100 put the
        // 200 one first.
        return result != 0 ? result : compare(another.getLastMessageTime(), getLastMessageTime());
    }

    private static long sequence(Conversation conversation) {
        ConversationSequence up = conversation.getExtension(ConversationSequence.class);
        // A missing or invalid extension counts as 0.
        return up != null && up.isValid() ? up.getSequence() : 0;
    }

    private static int compare(long a, long b) {
        // Compares directly; a long difference cast to int would overflow for times shifted into
        // the upper 32 bits.
        return a < b ? -1 : (a == b ? 0 : 1);
    }

    @Override
    public boolean equals(Object o) {
        // Equality rests on the bean alone, with no check of the subclass, so objects built from
        // equal beans are equal and hash alike.
        return o instanceof ConversationImpl && bean.equals(((ConversationImpl) o).bean);
    }

    @Override
    public int hashCode() {
        return bean.hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + bean;
    }
}
