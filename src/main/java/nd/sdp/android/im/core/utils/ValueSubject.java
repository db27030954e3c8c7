/*
 * Holds the latest value and publishes each new one to current subscribers. A PublishSubject does
 * not replay, so late subscribers must read getValue for the current value.
 */
package nd.sdp.android.im.core.utils;

import rx.Observable;
import rx.subjects.PublishSubject;

public class ValueSubject<T> {
    private T value;
    private PublishSubject<T> subject = PublishSubject.create();

    private ValueSubject() {

    }

    public T getValue() {
        return value;
    }

    public void setValue(T bean) {
        this.value = bean;
        subject.onNext(value);
    }

    public static <T> ValueSubject<T> create() {
        return new ValueSubject<T>();
    }

    public Observable<T> observe() {
        return subject.asObservable();
    }
}
