// Stands in for the hy hermes frame's RxPageDelegate: the page delegate of an activity or fragment. It runs the
// page's creation callback and binds the page's streams to its life (they stop when the page is destroyed).
package com.nd.hy.android.hermes.frame.view;

import android.os.Bundle;

import rx.Observable;
import rx.subjects.PublishSubject;

public abstract class RxPageDelegate {

    protected final ICallback<Bundle> mCallback;
    private final PublishSubject<Object> mDestroyed = PublishSubject.create();

    public RxPageDelegate(Object host, ICallback<Bundle> callback) {
        mCallback = callback;
    }

    /** After the page's onCreate: runs the page's creation callback. */
    public void afterCreate(Bundle savedInstanceState) {
        mCallback.callback(savedInstanceState);
    }

    public void onPause() {
    }

    public void onDestroy() {
        mDestroyed.onNext(null);
    }

    /** A stream composed with it stops when the page is destroyed. */
    public <T> Observable.Transformer<T, T> getTransformer() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                return observable.takeUntil(mDestroyed);
            }
        };
    }
}
