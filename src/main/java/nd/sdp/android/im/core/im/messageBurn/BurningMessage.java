/*
 * Tracks the countdown of one burn-after-reading message. The remaining time starts at the
 * message's default; countDown decrements it and publishes each new value while active, and
 * observeRemainTime emits the current value before later changes. start marks the countdown
 * running, while reset pauses it and restores the default. Equality and hash use only the wrapped
 * message.
 */
package nd.sdp.android.im.core.im.messageBurn;

import android.support.annotation.NonNull;

import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.orm.frame.annotation.Transient;

import rx.Observable;
import rx.subjects.PublishSubject;

public class BurningMessage {

  private boolean started = false;
  private int remainTime;
  private SDPMessageImpl message;

  @Transient protected boolean active = true;

  @Transient private transient PublishSubject<Integer> remainTimeChanges = PublishSubject.create();

  public BurningMessage(@NonNull SDPMessageImpl message) {
    this.message = message;
    remainTime = message.getDefaultRemainTime();
  }

  public Observable<Integer> observeRemainTime() {
    // Observable.just captures remainTime at call time. A subscriber first gets that snapshot,
    // then every value published by countDown.
    return Observable.merge(Observable.just(remainTime), remainTimeChanges.asObservable());
  }

  public void countDown() {
    if (active) {
      --remainTime;
      remainTimeChanges.onNext(remainTime);
    }
  }

  public void start() {
    active = true;
    started = true;
  }

  public void reset(){
    active = false;
    remainTime = message.getDefaultRemainTime();
  }

  public int getRemainTime() {
    return remainTime;
  }

  public SDPMessageImpl getMessage() {
    return message;
  }

  public boolean isStarted() {
    return started;
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof BurningMessage)) return false;

    BurningMessage that = (BurningMessage) o;

    return message.equals(that.message);
  }

  @Override public int hashCode() {
    return message.hashCode();
  }
}
