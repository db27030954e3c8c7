/*
 * Fans IM events (connection status, received, sent, deleted, recalled messages and forced logout)
 * out to two kinds of listeners. Each public on* method first does any synchronous side work and
 * emits to its BehaviorSubject on the caller's thread, then posts a Message with an ON_* code to a
 * Handler bound to the main Looper. DispatchHandler then relays the event to every registered
 * ConnectionObserver on the main thread. Observers and pending messages are shared state that
 * clear() resets; the subjects keep their last value.
 */
package nd.sdp.android.im.core.im;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Vector;

import nd.sdp.android.im.core.im.conversation.ConversationHelper;
import nd.sdp.android.im.core.im.conversation.ConversationImpl;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.orm.message.PictureDao;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.ControlType;
import nd.sdp.android.im.sdk.im.enumConst.IMConnectionStatus;
import nd.sdp.android.im.sdk.im.enumConst.RecallFlag;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import nd.sdp.android.im.sdk.im.message.SDPMessageFactory;
import nd.sdp.android.im.sdk.im.observer.ConnectionObserver;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * Sdk的消息分发类。
 *
 */
public enum  MessageDispatcher {
    instance;


    /**
     * The what codes DispatchHandler switches on; each public event method posts exactly one of
     * them.
     */
    private static final int ON_RECEIVE = 1;
    private static final int ON_SEND = 2;
    private static final int ON_DELETE = 4;
    private static final int ON_NETWORK = 5;
    private static final int ON_OFFLINE = 6;
    private static final int ON_QUERY_STATUS = 7;
    private static final int ON_RECALL = 8;

    /**
     * BehaviorSubjects replay their latest value to new subscribers, so a late subscriber still
     * sees the last status, message or offline event.
     */
    private BehaviorSubject<Void> mForceOfflinePublishSubject = BehaviorSubject.create();
    private BehaviorSubject<IMConnectionStatus> mIMConnectionStatusPublishSubject = BehaviorSubject.create();
    private BehaviorSubject<ISDPMessage> mReceivedSubject = BehaviorSubject.create();
    private BehaviorSubject<ISDPMessage> mRecalledSubject = BehaviorSubject.create();

    /**
     * Vector gives synchronized add/remove, since observers may be registered from other threads
     * than the main one where they are called.
     */
    private final Vector<ConnectionObserver> mIimObservers = new Vector<>();
    private DispatchHandler mDispatchHandler;

    MessageDispatcher() {
        // Binding to the main Looper means every ConnectionObserver callback runs on the UI
        // thread, whatever thread raised the event.
        mDispatchHandler = new DispatchHandler(Looper.getMainLooper());
    }

    public void clear() {
        if (mDispatchHandler != null) {
            // A null token drops every pending dispatch, so events queued before clear() never
            // reach observers; the subjects are not reset.
            mDispatchHandler.removeCallbacksAndMessages(null);
        }

        mIimObservers.clear();
    }

    /**
     * Add an IM observer
     */
    public void addIMObserver(ConnectionObserver iimObserver) {
        if (iimObserver != null) {
            // Duplicates are ignored so an observer registered twice is still notified once per
            // event.
            if (!mIimObservers.contains(iimObserver)) mIimObservers.add(iimObserver);
        }
    }

    public void removeIMObserver(ConnectionObserver iimObserver) {
        if (iimObserver != null) {
            mIimObservers.remove(iimObserver);
        }
    }

    public void onIMConnectionStatusChanged(IMConnectionStatus status) {
        if (status != null) {
            if (status == IMConnectionStatus.CONNECT || status == IMConnectionStatus.RECEIVING) {
                // Pending conversation URIs are flushed only when the link becomes usable (CONNECT
                // or RECEIVING), before observers hear of the change.
                ConversationHelper.flushPendingUris();
            }
            Message msg = mDispatchHandler.obtainMessage(ON_NETWORK);
            msg.obj = status;
            mDispatchHandler.sendMessage(msg);

            // 通知外界
            mIMConnectionStatusPublishSubject.onNext(status);
        }
    }

    public void onMessageReceived(ISDPMessage message, Conversation pConversation) {
        if (message != null) {
            // The message must be an SDPMessageImpl or this cast throws; messages not meant for
            // the conversation view skip the subject but are still queued, and the handler filters
            // them again.
            if(((SDPMessageImpl)message).isNeedShowInConversation()){
                mReceivedSubject.onNext(message);
            }
            Message msg = mDispatchHandler.obtainMessage(ON_RECEIVE);
            msg.obj = message;
            mDispatchHandler.sendMessage(msg);
        }
    }

    public void onMessageSend(SDPMessageImpl message, Conversation pConversation) {

        if (message != null) {
            // The conversation hears of the new message synchronously, ahead of the queued
            // observer callback.
            if (pConversation != null) {
                ((ConversationImpl) pConversation).notifyNewMessage(message);
            }

            Message msg = mDispatchHandler.obtainMessage(ON_SEND);
            msg.obj = message;
            mDispatchHandler.sendMessage(msg);
        }
    }

    public void onMessageDeleted(SDPMessageImpl message, String conversationId) {
        // Key-message picture data is removed right away; only the observer notification is
        // deferred.
        PictureDao.deleteKeyMessage(message, conversationId, true);
        // Message and conversation id are packed in that order; the ON_DELETE branch reads index 0
        // and 1.
        Object[] data = {message, conversationId};
        Message msg = mDispatchHandler.obtainMessage(ON_DELETE);
        msg.obj = data;
        mDispatchHandler.sendMessage(msg);
    }

    public void onForceOffLine() {

        mDispatchHandler.sendEmptyMessage(ON_OFFLINE);

        // 通知外界
        mForceOfflinePublishSubject.onNext(null);
    }

    /**
     * 发送刷新UI的控制消息
     */
    public void dispatchRefreshUIMessage(){
        ISDPMessage message = SDPMessageFactory.createControlMessage(ControlType.REFRESH_UI);
        // Goes through the normal receive path with no conversation, so it reaches the subject and
        // observers only if the control message reports isNeedShowInConversation.
        onMessageReceived(message, null);
    }

    public void onMessageRecalled(SDPMessageImpl message) {
        if(message == null) {
            return;
        }
        // Only RECALL_RECEIVED or RECALL_SUCCESS pass; any other recall flag leaves subscribers
        // and observers unnotified.
        if(message.getRecallFlag() != RecallFlag.RECALL_RECEIVED.getValue()
                && message.getRecallFlag() != RecallFlag.RECALL_SUCCESS.getValue()) {
            return;
        }
        mRecalledSubject.onNext(message);
        Message msg = mDispatchHandler.obtainMessage(ON_RECALL);
        msg.obj = message;
        mDispatchHandler.sendMessage(msg);
    }

    public Observable<IMConnectionStatus> getIMConnectionStatus() {
        return mIMConnectionStatusPublishSubject.asObservable();
    }

    public Observable<Void> getForceOffline() {
        return mForceOfflinePublishSubject.asObservable();
    }

    public Observable<ISDPMessage> getMsgReceived() {
        return mReceivedSubject.asObservable();
    }

    public Observable<ISDPMessage> getMsgRecalled() {
        return mRecalledSubject.asObservable();
    }

    private class DispatchHandler extends Handler {

        public DispatchHandler(Looper pLooper) {
            super(pLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // With no observers the message is dropped, so events are not held for observers added
            // later.
            if (mIimObservers == null || mIimObservers.isEmpty()) {
                return;
            }

            // Iterating a snapshot lets an observer add or remove observers inside its callback
            // without a ConcurrentModificationException.
            ArrayList<ConnectionObserver> observers = new ArrayList<>();
            observers.addAll(mIimObservers);
            switch (msg.what) {
                case ON_NETWORK:
                    IMConnectionStatus status = (IMConnectionStatus)msg.obj;
                    for (ConnectionObserver observer : observers) {
                        observer.onConnectionStatusChanged(status);
                    }
                    break;
                case ON_RECEIVE:
                    SDPMessageImpl received = (SDPMessageImpl) msg.obj;
                    // Same visibility filter as on the subject side: hidden messages reach no
                    // observer.
                    boolean show = received.isNeedShowInConversation();
                    if(show){
                        for (ConnectionObserver observer : observers) {
                            observer.onMessageReceived(received);
                        }
                    }
                    break;
                case ON_SEND:
                    SDPMessageImpl send = (SDPMessageImpl) msg.obj;
                    if(send.isNeedShowInConversation()) {
                        for (ConnectionObserver observer : observers) {
                            observer.onMessageSent(send);
                        }
                    }
                    break;
                case ON_DELETE:
                    Object[] del = (Object[])msg.obj;
                    for (ConnectionObserver observer : observers) {
                        observer.onMessageChanged((SDPMessageImpl)del[0], (String)del[1]);
                    }
                    break;
                case ON_OFFLINE:
                    for (ConnectionObserver observer : observers) {
                        observer.onConnected();
                    }
                    break;
                case ON_QUERY_STATUS:
                    break;
                case ON_RECALL:
                    SDPMessageImpl recalled = (SDPMessageImpl) msg.obj;
                    for(ConnectionObserver observer: observers) {
                        observer.onMessageFailed(recalled);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
