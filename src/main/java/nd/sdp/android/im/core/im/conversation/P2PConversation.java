/*
 * Point-to-point conversation that works before the server assigns its id. Until then getDraft
 * falls back to the local id, and messages that need caching are held in pendingMessages, saved as
 * sending and dispatched. resolveConversationId, called after the server lookup, either binds the
 * new id, moving messages, extensions and pictures to it and sending the held messages, or marks
 * them failed. Burn messages held by the MessageBurner are merged into paging and last-message
 * results, and read receipts arrive through onReceiptUpdate and are published on receiptSubject.
 */
package nd.sdp.android.im.core.im.conversation;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.nd.sdp.core.aidl.IMOnlineInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.core.im.MessageDispatcher;
import nd.sdp.android.im.core.im.util.AudioFileUtils;
import nd.sdp.android.im.core.im.messageBurn.MessageBurner;
import nd.sdp.android.im.core.im.messageBurn.MessageBurnerFactory;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.im.messageImpl.TextMessageImpl;
import nd.sdp.android.im.core.im.publishSubject.OnLineInfoPublishSubject;
import nd.sdp.android.im.core.orm.message.MessageDbUtils;
import nd.sdp.android.im.core.orm.message.PictureDao;
import nd.sdp.android.im.core.orm.frame.annotation.Transient;

import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.conversation.ConversationSession;
import nd.sdp.android.im.sdk.im.conversation.ConversationSettings;
import nd.sdp.android.im.sdk.im.conversation.ConversationTimestamps;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import nd.sdp.android.im.sdk.im.enumConst.MessageStatus;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

/**
 * 点对点会话
 */
public class P2PConversation extends ConversationImpl implements ConversationSession
{

    @Transient
    private final ArrayList<ISDPMessage> pendingMessages = new ArrayList<>();

    /**
     * Subscribers of observeItems only see receipt updates emitted after they subscribe.
     */
    protected PublishSubject<ConversationTimestamps> receiptSubject = PublishSubject.create();


    public P2PConversation(ConversationBean conversationBean)
    {
        super(conversationBean);
        // Only the P2P type value is accepted; any other type, or a null bean, throws
        // IllegalArgumentException.
        if (conversationBean == null || conversationBean.getEntityGroupType() != EntityGroupType.P2P.getValue())
        {
            throw new IllegalArgumentException("ConversationBean is null or EntityGroupType is not EntityGroupType.P2P");
        }
    }

    @Override
    public String getDraft()
    {
        // Server id once bound, local id before that, so database keys work in both phases.
        return TextUtils.isEmpty(bean.getConversationId()) ? bean.getLocalConversationId() : bean.getConversationId();
    }

    @Override
    public String getTitle()
    {
        return bean.getConversationId();
    }

    @Override
    public Observable<IMOnlineInfo> observeChanges()
    {
        // Nothing runs until subscription: the contact is marked read through the core operator,
        // then the stream switches to online-info queries and ends with the first whose uid equals
        // getConversationId().
        return Observable.create(new Observable.OnSubscribe<Void>()
        {
            @Override
            public void call(Subscriber<? super Void> subscriber)
            {
                ArrayList<String> listUid = new ArrayList<String>();
                listUid.add(bean.getContactId());
                _IMManager.instance.getCoreOperator().markConversationsRead(listUid);
                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        }).flatMap(new Func1<Void, Observable<IMOnlineInfo>>()
        {
            @Override
            public Observable<IMOnlineInfo> call(Void aVoid)
            {
                return OnLineInfoPublishSubject.INSTANCE.getQueryObservable();
            }
        }).takeFirst(new Func1<IMOnlineInfo, Boolean>()
        {
            @Override
            public Boolean call(IMOnlineInfo imOnlineInfo)
            {
                return null != imOnlineInfo.uid && imOnlineInfo.uid.equals(getConversationId());
            }
        });
    }

    public void resolveConversationId(String conversationId)
    {
        // A null or empty id, which ConversationHelper passes after a failed or empty server
        // lookup, fails the held messages; otherwise the id is bound.
        if (TextUtils.isEmpty(conversationId))
        {
            markPendingAsFailed();
        }
        else
        {
            bindConversationId(conversationId);

        }

    }

    /**
     * 标记所有等待发送的消息为失败状态
     */
    protected void markPendingAsFailed()
    {
        if (!pendingMessages.isEmpty())
        {
            // Each message is set to SEND_FAIL, saved and reported to the dispatcher; the list
            // keeps its entries, so a later bind still sends them.
            for (ISDPMessage message : pendingMessages)
            {
                message.setStatus(MessageStatus.SEND_FAIL);
                MessageDbUtils.saveMessage((SDPMessageImpl) message);
                MessageDispatcher.instance.onMessageSend((SDPMessageImpl) message, this);
            }
        }
    }

    /**
     * 绑定ConversationId
     */
    protected void bindConversationId(@NonNull String conversationId)
    {
        // The id is set first so the conversation manager and getDraft already see the new id in
        // the steps below.
        bean.setConversationId(conversationId);
        IMSDKInstanceHolder.INSTANCE.getConversationManager().updateConversationId(this);
        // From here the bean holds both ids: messages, extensions and pictures stored under the
        // local id are moved to the server id before the conversation row is saved.
        String oldConversationId = bean.getLocalConversationId();
        String newConversationId = bean.getConversationId();
        MessageDbUtils.updateConversationId(oldConversationId, newConversationId);
        ConversationExtDbOperator.renameConversationExt(oldConversationId, newConversationId);
        PictureDao.updateConversationId(oldConversationId, newConversationId);
        ConversationDbOperator.updateConversation(this);
        // Flushing after the move stores the resent messages under the new id, and because the
        // bean now has an id, trySendLocally does not hold them again.
        flushPendingMessages(newConversationId);
        // The extension manager is keyed by id, so it is rebuilt and reloaded for the new id.
        extensions = new ConversationExtManager2(newConversationId);
        loadExtensions();

        ISDPMessage lastMessage = messages.getLatest();
        // The cached latest message may still carry the local id and is retagged to match the
        // moved rows.
        if (lastMessage != null)
        {
            ((SDPMessageImpl) lastMessage).setConversationId(newConversationId);
        }

        // Announces the new conversation id and contact id through an app broadcast with action
        // ACTION_GET_CONVERSATION_ID.
        Intent intent = new Intent("ACTION_GET_CONVERSATION_ID");
        intent.putExtra("RESULT_CONVERSATION_ID", newConversationId);
        intent.putExtra("RESULT_CONTACT_ID", bean.getContactId());
        SdkContext.getAppContext().sendBroadcast(intent);


    }

    /**
     * 把所有Pending Message更新到某个指定的conversationId
     */
    public void flushPendingMessages(String conversationId)
    {
        if (!pendingMessages.isEmpty())
        {
            synchronized (pendingMessages)
            {
                // Each held message is retagged and resent through sendMessage; the list is
                // cleared inside the same lock, so messages added concurrently wait until the loop
                // ends.
                for (ISDPMessage message : pendingMessages)
                {
                    ((SDPMessageImpl) message).setConversationId(conversationId);
                    sendMessage(message);
                }
                pendingMessages.clear();
            }
        }
    }

    @Override
    protected boolean trySendLocally(SDPMessageImpl msg)
    {
        // A text message equal to the marker string is not sent: the app's database directory is
        // copied into a timestamped folder in the external cache and the message counts as
        // handled; copy failures are only printed.
        if (msg instanceof TextMessageImpl && ((TextMessageImpl) msg).getText().equals("#send#db#"))
        {
            File f = SdkContext.getAppContext().getDatabasePath("test");
            String path = f.getParent();

            try
            {
                String extPath = SdkContext.getAppContext().getExternalCacheDir().toString();
                AudioFileUtils.copyDirectory(path, extPath + "/copyDb" + System.currentTimeMillis());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return true;
        }
        else if (TextUtils.isEmpty(bean.getConversationId()) && msg.isNeedCacheOnEmptyConversationId())
        {
            synchronized (pendingMessages)
            {
                // The contains check keeps a resent message from being held twice.
                if (!pendingMessages.contains(msg))
                {
                    pendingMessages.add(msg);
                }
            }
            msg.packMessage();
            msg.setStatus(MessageStatus.SEND_SENDING);

            setLastMessage(msg);
            MessageDbUtils.saveMessage(msg);
            ConversationDbOperator.updateConversation(this);
            MessageDispatcher.instance.onMessageSend(msg, this);
            // the id came after the check above: bindConversationId may have flushed before the message was kept
            if (!TextUtils.isEmpty(bean.getConversationId()))
            {
                flushPendingMessages(bean.getConversationId());
            }
            return true;
        }
        return false;
    }

    @Override
    public List<ISDPMessage> loadMessagesBefore(ISDPMessage startMessage, int requestCount)
    {
        // The base page comes first; burning messages, which the burner holds apart from it, are
        // merged in below.
        List<ISDPMessage> messages = super.loadMessages(startMessage, requestCount);

        MessageBurner burner = (MessageBurner) MessageBurnerFactory.INSTANCE.getMessageBurner(this);
        List<ISDPMessage> burningMessages = burner.getBurningMessages();
        // With no burning messages the base page is returned unchanged, without the sort, trim or
        // reverse below.
        if (!burningMessages.isEmpty())
        {

            if (startMessage == null)
            {
                messages.addAll(burningMessages);
            }
            else
            {
                // With a start message, only burning messages strictly older than it and not
                // already on the page are added.
                long startTime = startMessage.getTime();
                for (ISDPMessage message : burningMessages)
                {
                    long time = message.getTime();
                    if ((time < startTime) && !messages.contains(message))
                    {
                        messages.add(message);
                    }
                }
            }

            if (!pendingMessages.isEmpty())
            {
                for (ISDPMessage message : messages)
                {
                    if (pendingMessages.contains(message))
                    {
                        message.setStatus(MessageStatus.SEND_SENDING);
                    }
                }
            }

            // After sorting, only the last requestCount entries are kept and then reversed.
            // Example: 23 messages with requestCount 20 keep indices 3 to 22.
            Collections.sort(messages);
            int size = messages.size();
            if (size > requestCount)
            {
                messages = messages.subList(size - requestCount, size);
            }
            Collections.reverse(messages);
        }

        return messages;
    }

    @Override
    public ISDPMessage getLastMessage()
    {
        ISDPMessage result;
        if (messages.getLatest() == null)
        {
            // The stored last message competes with burning messages by time; a null result counts
            // as time 0, so any burning message replaces it.
            result = MessageDbUtils.getLastMessage(getDraft());
            MessageBurner burner = (MessageBurner) MessageBurnerFactory.INSTANCE.getMessageBurner(this);
            List<ISDPMessage> burningMessages = burner.getBurningMessages();
            for (ISDPMessage message : burningMessages)
            {
                long time = message.getTime();
                long resultTime = (result == null) ? 0 : result.getTime();
                if (time > resultTime)
                {
                    result = message;
                }
            }

            if (!pendingMessages.isEmpty())
            {
                // A held message read back from the database is shown as sending, as in
                // loadMessagesBefore.
                if (result != null && pendingMessages.contains(result))
                {
                    result.setStatus(MessageStatus.SEND_SENDING);
                }
            }

            setLastMessage(result);
        }
        else
        {
            result = messages.getLatest();
        }
        return result;
    }

    @Override
    protected void onNewMessage(SDPMessageImpl messageData)
    {

    }

    @Override
    public void onMessageRead(SDPMessageImpl message)
    {
        this.saveMessageRead(message);
    }

    @Override
    public boolean isMessageRead(ISDPMessage message)
    {
        boolean result = false;
        if (message != null)
        {
            // Burn messages are cancelled in the burner by local id before removal; null input
            // returns false.
            if (message.isBurn())
            {
                MessageBurner burner = (MessageBurner) MessageBurnerFactory.INSTANCE.getMessageBurner(this);
                burner.cancelBurn(message.getLocalMsgID());
            }

            result = this.removeMessage(message);
        }
        return result;
    }

    @Override
    public boolean isMuted()
    {
        boolean result = deleteAllMessages();
        // Burner state is cleared only when deleting all messages succeeded.
        if (result)
        {
            MessageBurner burner = (MessageBurner) MessageBurnerFactory.INSTANCE.getMessageBurner(this);
            burner.clearAll();
        }
        return result;
    }

    @Override
    public ConversationSettings getSettings()
    {
        // The message burner itself serves as this conversation's settings object.
        return MessageBurnerFactory.INSTANCE.getMessageBurner(this);
    }

    /**
     * 更新回执扩展中的消息id与已读时间，并通知订阅者
     */
    public void onReceiptUpdate(long msgId, long timestamp)
    {
        // Non-positive ids are ignored; the read time is stored, saved through applyExtension and
        // published only when the receipt extension exists and updateMsgId reports a change.
        if (msgId > 0)
        {
            ConversationExt_Receipt ext = (ConversationExt_Receipt) getExtension(ConversationTimestamps.class);
            if (ext != null)
            {
                boolean hasUpdate = ext.updateMsgId(msgId);
                if (hasUpdate)
                {
                    ext.setReadTime(timestamp);
                    applyExtension(ext);
                    receiptSubject.onNext(ext);
                }
            }
        }
    }

    @Override
    public boolean isPinned()
    {
        // Returns markAllRead's result directly; unlike groups, no @-me extension is handled here.
        return markAllRead();
    }

    @Override
    public Observable<ConversationTimestamps> observeItems()
    {
        return receiptSubject.asObservable();
    }

    @Override
    protected void beforeSend(@NonNull SDPMessageImpl message)
    {
        prepareMessage(message);
        // Every message saved to the database gets qos flag 4 here, whereas groups set it only for
        // @ messages.
        if (message.isSaveDb())
        {
            message.setQosFlag(4);
        }
    }

    @Override
    public void onMessageArrived(ISDPMessage message)
    {
        // Arrivals are passed straight to the base onMessageReceived.
        super.onMessageReceived(message);
    }
}
