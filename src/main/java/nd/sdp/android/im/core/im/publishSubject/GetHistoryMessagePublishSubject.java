/*
 * Holds a single enum-wide RxJava PublishSubject that relays history-message sync results.
 * onGetHistoryMessageResult pushes each result into it, and getQueryObservable exposes it as a
 * plain Observable. A subscriber gets only the results pushed after it subscribes.
 */
package nd.sdp.android.im.core.im.publishSubject;

import nd.sdp.android.im.sdk.im.conversation.Conversation;

import rx.Observable;
import rx.subjects.PublishSubject;

public enum GetHistoryMessagePublishSubject {
    INSTANCE;

    private PublishSubject<Conversation.ConversationSyncResult> mOnlineInfoPublishSubject = PublishSubject.create();
    
    /**
     * 发布获取历史消息的结果
     */
    public void onGetHistoryMessageResult(Conversation.ConversationSyncResult result){
        mOnlineInfoPublishSubject.onNext(result);
    }
    
    public Observable<Conversation.ConversationSyncResult> getQueryObservable() {
        return mOnlineInfoPublishSubject.asObservable();
    }

}
