/*
 * Holds an RxJava transformer that moves a stream's delivery onto the Android main thread. For a
 * View target it also completes the stream when the view leaves its window: detached builds the
 * signal stream that takeUntil watches. Any other target gets only the thread switch.
 */
package com.nd.module_im.common.utils;

import android.view.View;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

public final class RxUtils {
    private RxUtils() {
    }

    /**
     * Delivers on the main thread, and, when the target is a View, ends the stream once the view is detached from
     * its window.
     */
    public static <T> Observable.Transformer<T, T> getLifeCycleComposer(final Object target) {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> source) {
                Observable<T> main = source.observeOn(AndroidSchedulers.mainThread());
                // takeUntil ends the stream at the first detach and unsubscribes from the signal,
                // which removes the listener. A view that is already detached when the stream is
                // subscribed ends it only after it is attached and detached again.
                return target instanceof View ? main.takeUntil(detached((View) target)) : main;
            }
        };
    }

    private static Observable<Void> detached(final View view) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> subscriber) {
                final View.OnAttachStateChangeListener listener = new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        subscriber.onNext(null);
                    }
                };
                view.addOnAttachStateChangeListener(listener);
                // Unsubscribing removes the listener, so the view stops holding the subscriber
                // once the stream ends.
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        view.removeOnAttachStateChangeListener(listener);
                    }
                }));
            }
        });
    }
}
