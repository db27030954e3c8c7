/*
 * The single enum instance hands out one MessageBurner per key taken from conversation.getDraft()
 * and drives all of them from one shared RxJava timer. startTimer subscribes to a one-second
 * interval only when no live subscription exists. Each tick advances every burner and unsubscribes
 * once no started countdown is left.
 */
package nd.sdp.android.im.core.im.messageBurn;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.conversation.ConversationSettings;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

public enum  MessageBurnerFactory {

  INSTANCE;
  private ConcurrentHashMap<String, MessageBurner> mBurnerMap = new ConcurrentHashMap<>();
  private Subscription mSubscription;

  public ConversationSettings getMessageBurner(Conversation conversation) {
    if (conversation == null) {
      return null;
    }
    String conversationId = conversation.getDraft();
    MessageBurner messageBurner = mBurnerMap.get(conversationId);
    // A burner is created and stored on the first request for a key. Later requests return the
    // same object, so its countdown map persists.
    if (messageBurner == null) {
      messageBurner = new MessageBurner(conversationId);
      mBurnerMap.put(conversationId, messageBurner);
    }
    return messageBurner;
  }

  public void startTimer() {
    if(mSubscription == null || mSubscription.isUnsubscribed()){

      mSubscription = Observable.interval(1, TimeUnit.SECONDS).subscribe( new Action1() {
        @Override
        public void call(Object o) {
          checkBurnProgress((Long) o);
        }

        public void checkBurnProgress(Long time) {
          int countBurnings = 0;
          for (MessageBurner messageBurner : mBurnerMap.values()) {
            messageBurner.advanceBurning();
            int countBurningsInCurrentBurner = messageBurner.getBurningMessages().size();
            countBurnings += countBurningsInCurrentBurner;
          }
          // Example: if the last countdown expired on this tick, advanceBurning removed it and the
          // total is 0, so the timer stops; the next setFlag starts a new one.
          if (countBurnings <= 0) {
            mSubscription.unsubscribe();
          }
        }
      });
    }
  }

  public void clearAll() {
    // Drops all burners but leaves a running timer subscribed. That timer then stops on its next
    // tick, because the total is 0.
    mBurnerMap.clear();
  }


}
