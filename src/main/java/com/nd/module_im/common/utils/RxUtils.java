package com.nd.module_im.common.utils;

import android.view.View;

import com.trello.rxlifecycle.RxLifecycle;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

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
                return target instanceof View ? main.compose(RxLifecycle.<T>bindView((View) target)) : main;
            }
        };
    }
}
