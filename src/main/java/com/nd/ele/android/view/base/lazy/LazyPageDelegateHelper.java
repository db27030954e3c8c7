/*
 * Holds one page's component key and an optional stored ready stream; both page delegates use it
 * to look up their LazyWork.
 */
package com.nd.ele.android.view.base.lazy;

import android.support.annotation.Nullable;
import android.util.Log;

import rx.Observable;
import rx.functions.Action1;

/**
 * 辅助分发代理类管理就绪流的类
 */

public class LazyPageDelegateHelper {
    /**
     * One shared stream that emits true once and completes, handed to every page whose work is
     * missing or already done.
     */
    public static final Observable<?> sJustReady = Observable.just(true);
    private Observable<?> mReadyObs;
    private final String mComponentKey;

    /**
     * The pages' error handler of their ready stream: the failure is logged under the page's tag, and the page's
     * onReadyResume is not called.
     */
    public static Action1<Throwable> logReadyError(final String tag) {
        return new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                Log.w(tag, "ready observable failed", e);
            }
        };
    }

    public LazyPageDelegateHelper(String componentKey) {
        mComponentKey = componentKey;
    }

    public Observable<?> getReadyObservable(Observable.Transformer transformer) {
        LazyInitManager.LazyWork work = getLazyWork();
        // With no work under the key, or work already done, pages get sJustReady. Otherwise they
        // get the registered work composed with the given transformer.
        return work == null || work.isHasDone() ? sJustReady : work.getWork().compose(transformer);
    }

    LazyInitManager.LazyWork getLazyWork() {
        return LazyInitManager.getLazyWork(mComponentKey);
    }

    @Nullable
    public Observable<?> getReadyObs() {
        return mReadyObs;
    }

    public void setReadyObs(Observable<?> readyObs) {
        mReadyObs = readyObs;
    }

    public void clearReadyObs() {
        mReadyObs = null;
    }

    public boolean hasReadyObs() {
        return mReadyObs != null;
    }
}
